/*
 * A CustomViewPager with paging switched on that asks the hosting Context before every touch it
 * would intercept or handle. When that Context is a SwipeEnableChecker returning false, both touch
 * methods return false and the superclass is never called. Touches are then neither taken from
 * child views nor turned into page moves.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltatro.fanxing.core.widget.CustomViewPager;

/**
 * A pager that swipes between pages while the hosting screen, when it is a SwipeEnableChecker,
 * allows it.
 */
public class SwipeViewPage extends CustomViewPager {

    public SwipeViewPage(Context context) {
        this(context, null);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagingEnabled(true);
    }

    private boolean isSwipeEnabled() {
        Context context = getContext();
        // A Context that is not a SwipeEnableChecker always allows swiping.
        return !(context instanceof SwipeEnableChecker) || ((SwipeEnableChecker) context).isSwipeEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeEnabled() && super.onTouchEvent(event);
    }

    /**
     * Implemented by the screen hosting the pager.
     */
    public interface SwipeEnableChecker {
        /** Whether the pages may be swiped now. */
        boolean isSwipeEnabled();

        /** Whether the screen may be closed with a swipe back. */
        boolean allowsSwipeBack();
    }
}
