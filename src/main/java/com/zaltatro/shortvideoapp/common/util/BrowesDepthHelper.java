/*
 * Reports list browsing depth without repeats. The list supplies its visible range and the entries
 * for each item through a DepthProvider. reportVisibleItems sends the items between the deepest
 * position already reported and the last visible one. reportedPosition only moves forward until
 * reset. postReportDelayed debounces reports on the main thread, and reset and release drop
 * pending posts.
 */
package com.zaltatro.shortvideoapp.common.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideoapp.common.entity.BrowesDepthEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports how deep the user browsed a list: each visible item past the deepest one already
 * reported is sent once under the helper's event name, until reset.
 */
public class BrowesDepthHelper<T> {

    /**
     * The list's side: which positions are visible and what each item reports.
     */
    public abstract static class DepthProvider<T> {
        /**
         * Expected as {first, last} with both ends inclusive. A null array or one with fewer than
         * two entries makes the report skip.
         */
        public abstract int[] getVisibleRange();

        public abstract BrowesDepthEntity toDepthEntity(T item, int position);

        /**
         * Several entries for one item, or null to use toDepthEntity.
         */
        public abstract List<BrowesDepthEntity> toDepthEntities(T item, int position, int firstVisible, int lastVisible);
    }

    private final String eventId;
    private final DepthProvider<T> provider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means nothing has been reported yet, so the first report starts at the first visible
     * position.
     */
    private int reportedPosition = -1;

    public BrowesDepthHelper(String eventId, DepthProvider<T> provider) {
        this.eventId = eventId;
        this.provider = provider;
    }

    public void reset() {
        // Cancels any pending delayed report as well, so a stale list is not reported after the
        // reset.
        handler.removeCallbacksAndMessages(null);
        reportedPosition = -1;
    }

    public void postReportDelayed(final List<T> items, long delayMs) {
        // Drops the previous pending report, so during fast scrolling only the last request in
        // each delay window runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleItems(items);
            }
        }, delayMs);
    }

    public void reportVisibleItems(List<T> items) {
        int[] range = provider.getVisibleRange();
        if (items == null || range == null || range.length < 2) {
            return;
        }
        List<BrowesDepthEntity> entities = new ArrayList<>();
        // Starts past the deepest reported item and stays inside the list. Example:
        // reportedPosition 4, range {2, 8} and 6 items report only index 5. A later range {0, 3}
        // reports nothing.
        for (int i = Math.max(range[0], reportedPosition + 1); i <= range[1] && i < items.size(); i++) {
            T item = items.get(i);
            List<BrowesDepthEntity> several = provider.toDepthEntities(item, i, range[0], range[1]);
            if (several != null) {
                entities.addAll(several);
            } else {
                BrowesDepthEntity entity = provider.toDepthEntity(item, i);
                if (entity != null) {
                    entities.add(entity);
                }
            }
            // Advances even when the item produced no entity, so that item is never asked again.
            reportedPosition = i;
        }
        if (!entities.isEmpty()) {
            // All new entries go out as one JSON array in a single event. A call that finds
            // nothing new logs nothing.
            EventLogger.logEvent(eventId, new Gson().toJson(entities));
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
