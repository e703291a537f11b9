/*
 * Tracks one touch at a time: ACTION_DOWN records the row under the finger and its starting slide,
 * a horizontal move past the touch slop takes the gesture from the list, and release snaps the row
 * open or shut at the halfway mark. Opening goes through openRightView, which closes any other
 * open row first and keeps openedView as the single open row. Rows slide by scrolling their own
 * content, so the right view must sit past the sliding view's right edge. No drag takes effect
 * until setRightViewWidth gives a positive width.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows slide left to reveal a right view (the row's action buttons) of
 * rightViewWidth pixels. One row is open at a time; a horizontal drag opens or closes a row, and
 * the adapter opens one with openItem.
 */
public class SwipeListView extends ListView {

    public interface SwipeStateListener {
        void onSwipeOpen(View view, int position);

        void onSwipeClose(View view);
    }

    private int rightViewWidth;
    private SwipeStateListener swipeStateListener;
    /**
     * The one row currently slid open, or null; only openRightView sets it and only closeRightView
     * clears it.
     */
    private View openedView;
    /**
     * The sliding view found at ACTION_DOWN; it is null when the finger lands outside any row,
     * which turns swipe handling off for that gesture.
     */
    private View touchedView;
    private int touchedPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    /**
     * The row's slide offset at ACTION_DOWN, so a drag on an open row continues from
     * rightViewWidth rather than from 0.
     */
    private int startScrollX;
    private boolean swiping;
    private final int touchSlop;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setSwipeStateListener(SwipeStateListener listener) {
        this.swipeStateListener = listener;
    }

    /**
     * Opens the row at a list position (headers included), closing the one open before.
     */
    public void openItem(int position, int mode) {
        // Only rows on screen have a child view: with the first visible position at 5, position 7
        // is child 2, and an off-screen position gives null so nothing opens.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            openRightView(slidingView(row));
        }
    }

    /**
     * The view of a row that slides: the row, or the view that a row of single wrappers (a grid
     * adapter's row, an item's root) holds, whose right view lies past its right edge.
     */
    private static View slidingView(View row) {
        // Descends while a view has exactly one child, so a row wrapped in single-child layouts
        // slides its innermost such view; a view with two or more children ends the walk.
        while (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        return row;
    }

    public void openRightView(View row) {
        if (row == null) {
            return;
        }
        if (openedView != null && openedView != row) {
            closeRightView(openedView);
        }
        // The listener hears onSwipeOpen only when the state changes; opening a row that is
        // already fully open just resets its offset.
        boolean wasOpen = openedView == row && row.getScrollX() == rightViewWidth;
        row.scrollTo(rightViewWidth, 0);
        openedView = row;
        if (!wasOpen && swipeStateListener != null) {
            swipeStateListener.onSwipeOpen(row, getPositionForView(row));
        }
    }

    public void closeRightView(View row) {
        if (row == null) {
            return;
        }
        // A row that is not openedView is only scrolled back, with no onSwipeClose call.
        boolean wasOpen = openedView == row;
        row.scrollTo(0, 0);
        if (wasOpen) {
            openedView = null;
            if (swipeStateListener != null) {
                swipeStateListener.onSwipeClose(row);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition gives a list position, headers included, so subtracting the first
            // visible position yields the child index.
            touchedPosition = pointToPosition((int) downX, (int) downY);
            touchedView = touchedPosition == INVALID_POSITION ? null
                    : getChildAt(touchedPosition - getFirstVisiblePosition());
            touchedView = touchedView == null ? null : slidingView(touchedView);
            startScrollX = touchedView == null ? 0 : touchedView.getScrollX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a right view width or a touched row, touches go to the ordinary list handling.
        if (rightViewWidth <= 0 || touchedView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalDrag(ev)) {
                    swiping = true;
                }
                if (swiping) {
                    // Dragging left grows the slide: with width 200 and start 0, a touch down at x
                    // 500 with the finger now at 380 gives 120, and clamping keeps the value
                    // within 0..200.
                    int x = startScrollX + (int) (downX - ev.getX());
                    touchedView.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Release snaps at the half mark: 120 > 100 opens the row to 200, while an
                    // open row dragged back by 150 ends at 50 and closes.
                    if (touchedView.getScrollX() > rightViewWidth / 2) {
                        openRightView(touchedView);
                    } else {
                        touchedView.scrollTo(0, 0);
                        closeRightView(touchedView);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A drag counts only when the horizontal travel beats both the slop and the vertical
        // travel, so mostly vertical moves keep scrolling the list.
        return touchedView != null && dx > touchSlop && dx > dy;
    }
}
