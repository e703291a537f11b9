/*
 * Declares nested-scroll hooks that each take the scrolling target view and an int type, covering
 * start, accept, pre-scroll, scroll and stop events.
 */
package com.zaltatro.uilib.widget.recyclerview.scroll;

import android.view.View;

public interface NestedScrollCallbacks {
    void dispatchNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    void dispatchNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void stopNestedScroll(View target, int type);
}
