/*
 * Lets a horizontal list keep sideways swipes from its parent and from the host activity's slide
 * gesture, while vertical swipes stay with the parent. dispatchTouchEvent records the DOWN point,
 * then on each MOVE past the slop decides by direction whether to block the parent and whether
 * activity sliding stays on. UP and CANCEL restore both. A rightward swipe while the first item is
 * fully visible is passed back, so the activity can slide.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;

/**
 * 可以解决Recycler View左右滑动事件
 */
public class HorizontalRecyclerView extends RecyclerView {
    float startX, startY;
    private float touchSlop;

    public HorizontalRecyclerView(Context context) {
        this(context, null, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Set once this view has blocked the parent during a gesture; after that, later moves do not
     * free the parent until UP or CANCEL.
     */
    private boolean isParentDisallowed;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Compares the raw action, so pointer down and up events carrying index bits match no
        // case.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = e.getX();
                startY = e.getY();

                // Activity sliding is off from the first touch; MOVE and UP decide whether it
                // comes back.
                setActivitySlidingEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
                setActivitySlidingEnabled(true);
                isParentDisallowed = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(startX - e.getX());
                float dy = Math.abs(startY - e.getY());

                // Below the horizontal slop nothing changes.
                if (dx < touchSlop) {
                    break;
                }

                if (dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // Requires a LinearLayoutManager; any other layout manager makes this cast
                    // throw.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
                    // At the start of the list and swiping right, the list cannot scroll further,
                    // so the activity may slide and the parent is freed unless it was blocked
                    // earlier in this gesture.
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && e.getX() - startX > 0) {
                        setActivitySlidingEnabled(true);
                        if (!isParentDisallowed) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        setActivitySlidingEnabled(false);
                        isParentDisallowed = true;
                    }
                } else {
                    // A mostly vertical move leaves the parent free to take the gesture unless
                    // this view blocked it earlier.
                    setActivitySlidingEnabled(false);
                    if (!isParentDisallowed) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            // Falls through to the end of the switch; the activity sliding flag is restored
            // here.
            case MotionEvent.ACTION_CANCEL:
                setActivitySlidingEnabled(true);
                isParentDisallowed = false;
                getParent().requestDisallowInterceptTouchEvent(false);

        }
        return super.dispatchTouchEvent(e);
    }

    private void setActivitySlidingEnabled(boolean enable) {
        Context c = getContext();
        // Has an effect only when the view's context is a BaseUIActivity; other contexts are
        // ignored.
        if (null != c && c instanceof BaseUIActivity)
            ((BaseUIActivity) c).setSlidingEnabled(enable);
    }
}
