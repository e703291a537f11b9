package com.zaltatro.fanxing.core.widget.ptr;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

/**
 * A view (usually the header) told about each stage of a pull-to-refresh.
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
