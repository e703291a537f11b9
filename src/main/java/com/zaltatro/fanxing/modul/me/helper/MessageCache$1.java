package com.zaltatro.fanxing.modul.me.helper;

import com.zaltatro.fanxing.core.monitor.MonitorReporter;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Response handler for a message fetch. It merges allowed messages into the cache and reports
 * timing to the monitor.
 */
class MessageCache$1 extends HttpProtocol.ArrayListCallback<MessageContentModel> {
    MessageCache.MessageLoadListener listener;

    /**
     * Start of the request in currentTimeMillis, used to measure how long it took.
     */
    long startTime;

    MessageCache cache;

    MessageCache$1(MessageCache.MessageLoadListener listener, MessageCache cache, long startTime) {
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

    /**
     * Failures are reported to the monitor with status 0 only when they are not served from cache.
     */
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
        // The first filtered item is taken as the newest. This assumes the server returns newest
        // first.
        if (models != null && models.size() > 0) {
            List<MessageContentModel> filteredList = new ArrayList<>();
            for (MessageContentModel item : models) {
                if (cache.isAllowedMessage(item)) {
                    filteredList.add(item);
                }
            }
            if (filteredList.size() > 0) {
                MessageContentModel first = filteredList.get(0);
                // Adding one second moves the next sync start past this message, so it is not
                // fetched again.
                cache.lastSyncTime = first.getTime() + 1000;
                PrefsHelper.putLong("LAST_MSG_END_TIME", cache.lastSyncTime);
                // The list is saved only when something new arrived. An empty or fully filtered
                // response leaves storage as it was.
                cache.messages.addAll(0, filteredList);
                cache.saveMessages(cache.messages);
            }
        }
        // The listener is told even when nothing new came, and it gets the shared cached list
        // itself.
        if (listener != null) {
            listener.onLoaded(cache.messages, isFromCache(), getLastUpdateTime());
        }
        if (!isFromCache()) {
            long time = System.currentTimeMillis() - startTime;
            MonitorReporter.report(60002, 1, time, null, null);
        }
    }
}
