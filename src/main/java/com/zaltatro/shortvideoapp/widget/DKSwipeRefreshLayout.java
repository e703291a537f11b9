/*
 * SwipeRefreshLayout whose pull-to-refresh stays off until setCanRefresh(true) is called; while
 * the flag is false it never intercepts touches, leaving them to its children.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DKSwipeRefreshLayout extends SwipeRefreshLayout {
    boolean canRefresh = false;

    public DKSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the parent's intercept logic entirely, and so any gesture
        // tracking inside it, while refresh is disabled.
        return isCanRefresh() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public boolean isCanRefresh() {
        return canRefresh;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }
}
