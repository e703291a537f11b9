/*
 * Turns touches on a DragRecyclerView into tile drags through a ViewDragHelper and reports drops
 * onto an anchor view. attachTo must be called first: it builds the helper, registers this
 * listener on the grid and hands the helper to the grid for settling. Every event is intercepted
 * and fed to the helper, and on press the parent is told not to intercept when dragging is
 * allowed. On release, a tile whose centre lies inside the anchor's on-screen rectangle fires its
 * holder's onDragTriggered. Every released tile then slides back to where it was captured.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.viewholder;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragTouchListener implements RecyclerView.OnItemTouchListener {

    private DragRecyclerView dragView;
    private ViewDragHelper dragHelper;
    private View anchorView;
    /**
     * These scratch rectangles are reused on every release instead of being allocated per drop.
     */
    private Rect anchorRect = new Rect();
    private Rect targetRect = new Rect();
    private final ViewGroup parent;

    public DragTouchListener(ViewGroup parent) {
        this.parent = parent;
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void attachTo(final DragRecyclerView drv) {
        dragView = drv;
        // A sensitivity of 10 divides the helper's touch slop by ten, so a small movement already
        // starts a drag.
        dragHelper = ViewDragHelper.create(drv, 10.0f, new ViewDragHelper.Callback() {

            private int dragState;
            private int capturedX;
            private int capturedY;

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Capture needs a bound adapter position, a holder that allows dragging and an
                // idle helper, so no tile can be grabbed while another is being dragged or is
                // settling. Every child holder must implement Draggable, or the cast throws.
                int position = dragView.getChildAdapterPosition(child);
                Draggable draggable = (Draggable) dragView.getChildViewHolder(child);
                return position != RecyclerView.NO_POSITION
                        && draggable.canDrag()
                        && dragState == RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onViewDragStateChanged(int state) {
                dragState = state;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // The start position is recorded so the release can slide the tile back to it.
                capturedX = (int) capturedChild.getX();
                capturedY = (int) capturedChild.getY();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Touch control goes back to the parent as soon as the drag ends.
                parent.requestDisallowInterceptTouchEvent(false);

                // dropping the view with its centre on the anchor triggers it
                if (anchorView != null) {
                    anchorView.getGlobalVisibleRect(anchorRect);
                    releasedChild.getGlobalVisibleRect(targetRect);

                    // Example: if the anchor spans x 0 to 500 and y 100 to 400, a tile released
                    // with its centre at (250, 300) triggers, and one centred at (250, 450) does
                    // not.
                    if (anchorRect.contains(targetRect.centerX(), targetRect.centerY())) {
                        ((Draggable) dragView.getChildViewHolder(releasedChild)).onDragTriggered();
                    }
                }
                // slide the view back to where it was captured
                dragHelper.smoothSlideViewTo(releasedChild, capturedX, capturedY);
                // This starts the slide back. DragRecyclerView.computeScroll keeps it running on
                // later frames.
                ViewCompat.postInvalidateOnAnimation(dragView);


            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Returning the proposed positions unchanged lets the tile move anywhere, even
                // outside the grid.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive horizontal range lets the helper treat horizontal movement past the
                // slop as a drag start on children that take clicks.
                return 256;
            }
        });
        drv.addOnItemTouchListener(this);
        drv.setDragHelper(dragHelper);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Whether dragging is allowed is read from the first child's holder and applied to the
        // whole gesture.
        View tileView = rv.getChildAt(0);
        final Draggable draggable = (Draggable) rv.getChildViewHolder(tileView);
        boolean canDrag = draggable.canDrag();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press, the parent is kept from taking the gesture only when dragging is
                // allowed.
                parent.requestDisallowInterceptTouchEvent(canDrag);
                break;
            case MotionEvent.ACTION_UP:
                parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Claiming every gesture sends all following events to onTouchEvent and the helper, so
        // these touches never scroll the grid itself.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // The helper handles capture, movement and release from the raw events.
        dragHelper.processTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
