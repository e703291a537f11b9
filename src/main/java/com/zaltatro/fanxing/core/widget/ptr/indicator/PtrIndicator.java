package com.zaltatro.fanxing.core.widget.ptr.indicator;

/**
 * Where the content stands during a pull: its offset and the offset that starts a refresh.
 */
public class PtrIndicator {
    private int currentPos;
    private int headerHeight;
    private float ratioOfHeaderToRefresh = 1.2f;

    public int getCurrentPosY() {
        return currentPos;
    }

    public void setCurrentPos(int pos) {
        currentPos = Math.max(0, pos);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public int getOffsetToRefresh() {
        return (int) (headerHeight * ratioOfHeaderToRefresh);
    }

    public boolean isOverOffsetToRefresh() {
        return currentPos >= getOffsetToRefresh();
    }

    public boolean isInStartPosition() {
        return currentPos == 0;
    }
}
