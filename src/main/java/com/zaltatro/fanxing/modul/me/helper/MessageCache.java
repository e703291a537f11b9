/*
 * Keeps one shared in-memory list of notification messages and stores the recent ones as JSON in
 * preferences, under a key for each user. A MessageFetchCallback takes a fetched list and keeps
 * only the allowed types. It then prepends them, records a sync time from the first kept item, and
 * rewrites the stored copy before passing the list to a MessageLoadListener. Timing is reported
 * only for responses not marked as coming from cache.
 */
package com.zaltatro.fanxing.modul.me.helper;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.monitor.MonitorReporter;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class MessageCache {
    // Message types accepted by isAllowedMessage
    private static final int[] allowedTypes = {
            1, 2, 3, 4, 9, 10, 19, 20, 22, 30, 31, 32, 33, 34, 35, 36, 37
    };
    /**
     * The holder class loads on the first getInstance call, so the JVM creates exactly one
     * instance at that moment.
     */
    private static class InstanceHolder {
        private static final MessageCache INSTANCE = new MessageCache();
    }

    private MessageCache() {
    }

    public static MessageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    List<MessageContentModel> messages = new ArrayList<>();

    /**
     * Fetch callbacks set this to the first kept message's time plus 1000 and also save it under
     * LAST_MSG_END_TIME. It stays 0 until a fetch keeps a message.
     */
    long lastSyncTime = 0l;

    public interface MessageLoadListener {
        void onLoaded(List<MessageContentModel> messages, boolean fromCache, long lastUpdateTime);

        void onFail(boolean fromCache, Integer errorCode, String errorMessage);

        void onNetworkError();
    }

    // Stores the messages newer than the cutoff time as a JSON array
    void saveMessages(List<MessageContentModel> messages) {
        // Only times strictly greater than the cutoff are written. Older entries stay in memory
        // but drop out of storage.
        JSONArray array = new JSONArray();
        for (MessageContentModel item : messages) {
            if (item.getTime() > getCutoffTime()) {
                array.put(item.toJsonObject());
            }
        }
        String arrayStr = array.toString();
        PrefsHelper.putString(getCacheKey(), arrayStr);
    }

    /**
     * A logged-in user gets the key with their user id appended, which keeps each account's stored
     * messages apart.
     */
    private String getCacheKey() {
        if (LoginSession.isLoggedIn()) {
            return "ALL_MESSAGE_JSON" + LoginSession.getUserId();
        } else {
            return "ALL_MESSAGE_JSON";
        }
    }

    /**
     * Only hour and minute are reset, so the seconds and milliseconds of now remain. A call at
     * 15:42:10 yields 00:00:10 ninety days before today.
     */
    private long getCutoffTime() {
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);

        // Today with hour and minute set to 0, moved back 90 days
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -90);
        return calendar.getTimeInMillis();
    }



    /**
     * Linear scan of allowedTypes: type 9 finds a match and returns true, while type 5 matches
     * nothing and returns false.
     */
    boolean isAllowedMessage(MessageContentModel messageContentModel) {
        int type = messageContentModel.getType();
        for (int allowedType : allowedTypes) {
            if (type == allowedType) {
                return true;
            }
        }
        return false;
    }


    /**
     * Empties only the in-memory list; the stored JSON and lastSyncTime are left unchanged.
     */
    public void clear() {
        messages.clear();
    }

    static class MessageFetchCallback extends HttpProtocol.ArrayListCallback<MessageContentModel> {
        MessageCache.MessageLoadListener listener;

        long startTime;

        MessageCache cache;

        MessageFetchCallback(MessageCache.MessageLoadListener listener, MessageCache cache, long startTime) {
            this.listener = listener;
            this.cache = cache;
            this.startTime = startTime;
        }

        @Override
        public void onNetworkError() {
            if (listener != null) {
                listener.onNetworkError();
            }
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            if (listener != null) {
                listener.onFail(isFromCache(), errorCode, errorMessage);
            }


            if (!isFromCache()) {
                long time = System.currentTimeMillis() - startTime;
                MonitorReporter.report(60002, 0, time, errorCode, errorMessage);
            }
        }

        @Override
        public void onListSuccess(List<MessageContentModel> models) {
            // Null or empty input skips every update, but the listener below is still called with
            // the current list.
            if (models != null && models.size() > 0) {
                List<MessageContentModel> filteredList = new ArrayList<>();
                for (MessageContentModel item : models) {
                    if (cache.isAllowedMessage(item)) {
                        filteredList.add(item);
                    }
                }
                if (filteredList.size() > 0) {
                    MessageContentModel first = filteredList.get(0);
                    // If the first kept item has time 5000, lastSyncTime becomes 6000 and is saved
                    // before the list changes.
                    cache.lastSyncTime = first.getTime() + 1000;
                    PrefsHelper.putLong("LAST_MSG_END_TIME", cache.lastSyncTime);
                    // Inserting at index 0 puts the fetched items ahead of the older ones. Storage
                    // is then rewritten from the whole list.
                    cache.messages.addAll(0, filteredList);
                    cache.saveMessages(cache.messages);
                }
            }
            if (listener != null) {
                listener.onLoaded(cache.messages, isFromCache(), getLastUpdateTime());
            }
            if (!isFromCache()) {
                long time = System.currentTimeMillis() - startTime;
                MonitorReporter.report(60002, 1, time, null, null);
            }
        }
    }
}
