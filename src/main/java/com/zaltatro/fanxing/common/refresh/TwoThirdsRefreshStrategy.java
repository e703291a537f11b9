/*
 * Decides when a list should start loading its next page as the reader nears its end.
 */
package com.zaltatro.fanxing.common.refresh;

public enum TwoThirdsRefreshStrategy implements RefreshStrategy {

    INSTANCE;

    public static final int MAX_REFRESH_TRIGGER_SIZE = 20;

    public boolean canRefreshToNextPage(int index, int size, boolean loadMore) {
        // MAX_REFRESH_TRIGGER_SIZE / 4 is integer division giving 5, so with size 30 an index from
        // 25 onward triggers when loadMore is true; an empty list never triggers.
        return size >= 1 && loadMore && index >= (size - MAX_REFRESH_TRIGGER_SIZE / 4);
    }

}
