package com.zaltatro.fanxing.modul.me.helper;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Process-wide singleton that holds the merged message list and persists it per user.
 */
public class MessageCache {
    // Message types accepted by isAllowedMessage
    private static final int[] allowedTypes = {
            1, 2, 3, 4, 9, 10, 19, 20, 22, 30, 31, 32, 33, 34, 35, 36, 37
    };
    /**
     * The holder class defers building the instance until getInstance is first called, and class
     * loading makes that single construction thread-safe.
     */
    private static class InstanceHolder {
        private static final MessageCache INSTANCE = new MessageCache();
    }

    private MessageCache() {
    }

    public static MessageCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Newest messages come first, because new batches are inserted at index 0.
     */
    List<MessageContentModel> messages = new ArrayList<>();

    /**
     * The time of the newest kept message plus one second, also written to prefs as
     * LAST_MSG_END_TIME.
     */
    long lastSyncTime = 0l;

    public interface MessageLoadListener {
        void onLoaded(List<MessageContentModel> messages, boolean fromCache, long lastUpdateTime);

        void onFail(boolean fromCache, Integer errorCode, String errorMessage);

        void onNetworkError();
    }

    // Stores the messages newer than the cutoff time as a JSON array
    void saveMessages(List<MessageContentModel> messages) {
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
     * Each logged-in user gets their own cache key, so one account never reads another's messages.
     * Logged-out use shares the bare key.
     */
    private String getCacheKey() {
        if (LoginSession.isLoggedIn()) {
            return "ALL_MESSAGE_JSON" + LoginSession.getUserId();
        } else {
            return "ALL_MESSAGE_JSON";
        }
    }

    /**
     * Seconds and milliseconds are not reset, so the cutoff keeps the current time's seconds, 90
     * days back at about midnight.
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
     * A linear scan of allowedTypes. A type not in the list, including the default 0, is rejected.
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
     * Clears only the memory copy; the stored JSON and lastSyncTime stay.
     */
    public void clear() {
        messages.clear();
    }
}
