package com.zaltatro.fanxing.core.widget.ptr;

import android.view.View;

/**
 * Decides whether a pull may start and does the refresh work.
 */
public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);

    void onRefreshComplete();
}
