package com.zaltatro.fanxing.core.widget.ptr;

import android.view.View;

/**
 * PtrHandler that allows a pull while the content is scrolled to its top.
 */
public abstract class PtrRefreshHandler implements PtrHandler {

    public static boolean canDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return canDoRefresh(frame, content, header);
    }

    public void onRefreshStart() {
    }

    @Override
    public void onRefreshComplete() {
    }
}
