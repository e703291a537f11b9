/*
 * Drives a swipe-away card stack on a PhotoLooperView: the item touch listener feeds events to a
 * ViewDragHelper that lets a laid-out child follow the finger, and each move rescales the cards
 * beneath in proportion to the drag distance over the view's threshold. A release past the
 * threshold moves the top item back into the stack with notifyItemMoved, first moving the view
 * released on the previous swipe to a slot derived from offset, and then notifies the listener. A
 * release short of the threshold slides the card back to its origin. attach must run before any
 * touch arrives, since it creates the drag helper.
 */
package com.zaltatro.uilib.widget.recyclerview.viewpager;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PhotoLooperTouchHelper implements RecyclerView.OnItemTouchListener {
    private ViewDragHelper dragHelper;
    private View draggedView;
    private PhotoLooperView looperView;
    /**
     * Counts completed swipes and wraps to 0 on reaching the item count; a full adapter change
     * also resets it.
     */
    private int offset;
    /**
     * Taken from the looper view's own left and top at attach, and used both as the slide-back
     * target and as the reference point for drag distance.
     */
    private int originLeft;
    private int originTop;
    private SelectListener selectListener;
    /**
     * Rewritten on every drag movement and read on release to decide between swiping and sliding
     * back.
     */
    private boolean thresholdReached;
    /**
     * Applying a zero offset returns every card to its rest scale and translation.
     */
    Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            PhotoLooperTouchHelper.this.applyDragOffset(0, 0);
        }
    };

    public interface SelectListener {
        void onSelected(View view);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void attach(PhotoLooperView recyclerView) {
        this.looperView = recyclerView;
        // A sensitivity of 10 divides the helper's touch slop by ten, so drags start after very
        // little movement.
        this.dragHelper = ViewDragHelper.create(recyclerView, 10.0f, new DragCallback());
        this.originLeft = recyclerView.getLeft();
        this.originTop = recyclerView.getTop();
        recyclerView.addOnItemTouchListener(this);
        recyclerView.setDragHelper(this.dragHelper);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return this.dragHelper.shouldInterceptTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        this.dragHelper.processTouchEvent(motionEvent);
    }

    public void observeAdapter(RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                PhotoLooperTouchHelper.this.offset = 0;
            }
        });
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private DragCallback() {
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child that has a valid layout position can be captured, not only the top card.
            return PhotoLooperTouchHelper.this.looperView.getChildLayoutPosition(child) != RecyclerView.NO_POSITION;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // No clamping is done on either axis, so the card follows the finger freely.
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive horizontal range, with the vertical range left at zero, makes the helper
            // test only horizontal movement against the touch slop before it starts a drag.
            return 256;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int totalCount = PhotoLooperTouchHelper.this.looperView.getChildCount();
            // A card released under the threshold, or a stack of at most one child, slides back;
            // the invalidation schedules frames so the slide can advance.
            if (!PhotoLooperTouchHelper.this.thresholdReached || totalCount <= 1) {
                PhotoLooperTouchHelper.this.dragHelper.smoothSlideViewTo(releasedChild, PhotoLooperTouchHelper.this.originLeft, PhotoLooperTouchHelper.this.originTop);
                ViewCompat.postInvalidateOnAnimation(PhotoLooperTouchHelper.this.looperView);
                return;
            }
            PhotoLooperTouchHelper.this.thresholdReached = false;
            RecyclerView.Adapter adapter = PhotoLooperTouchHelper.this.looperView.getAdapter();
            int itemCount = adapter.getItemCount();
            // draggedView holds the view released on the previous swipe, so the first swipe skips
            // this block; with 10 items, showCount 3 and offset 8, the target is 11 wrapped to 1.
            if (PhotoLooperTouchHelper.this.draggedView != null) {
                int moveTo = PhotoLooperTouchHelper.this.looperView.getShowCount() + PhotoLooperTouchHelper.this.offset;
                if (moveTo >= itemCount) {
                    moveTo -= itemCount;
                }
                int pos = PhotoLooperTouchHelper.this.looperView.getChildAdapterPosition(PhotoLooperTouchHelper.this.draggedView);
                adapter.notifyItemMoved(pos, moveTo);
                PhotoLooperTouchHelper.this.looperView.removeCallbacks(PhotoLooperTouchHelper.this.settleRunnable);
                // Removing the pending runnable first ensures only one reset runs, 500 ms after
                // the latest swipe.
                PhotoLooperTouchHelper.this.looperView.postDelayed(PhotoLooperTouchHelper.this.settleRunnable, 500L);
            }
            PhotoLooperTouchHelper.this.draggedView = releasedChild;
            if (PhotoLooperTouchHelper.this.selectListener != null) {
                PhotoLooperTouchHelper.this.selectListener.onSelected(releasedChild);
            }
            // Moves the top item to position showCount, capped at the last position; with
            // showCount 3 and 2 items it goes to position 1.
            adapter.notifyItemMoved(0, Math.min(PhotoLooperTouchHelper.this.looperView.getShowCount(), adapter.getItemCount() - 1));
            PhotoLooperTouchHelper.this.offset++;
            if (PhotoLooperTouchHelper.this.offset == itemCount) {
                PhotoLooperTouchHelper.this.offset = 0;
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View dragView, int left, int top, int dx, int dy) {
            // The sign of the difference does not matter, because applyDragOffset squares both
            // components.
            PhotoLooperTouchHelper.this.applyDragOffset(PhotoLooperTouchHelper.this.originLeft - left, PhotoLooperTouchHelper.this.originTop - top);
        }
    }

    public float getDragThreshold() {
        return this.looperView.getThreshold();
    }

    private void applyDragOffset(int offsetX, int offsetY) {
        // Example: an offset of (300, 400) gives a distance of 500, and with a threshold of 250
        // the ratio of 2.0 is clamped to 1 and marks the threshold as reached.
        double dragValue = Math.sqrt((offsetX * offsetX) + (offsetY * offsetY)) / getDragThreshold();
        if (dragValue > 1.0d) {
            this.thresholdReached = true;
            dragValue = 1.0d;
        } else {
            this.thresholdReached = false;
        }
        int total = this.looperView.getChildCount();
        int i = 0;
        while (i < total) {
            View child = this.looperView.getChildAt(i);
            // v is the depth from the last child. Depth 0 is left untouched, as is any depth past
            // showCount. With a scale gap of 0.03, a Y gap of 40, v of 2 and a drag of 0.5, the
            // card scales to 0.955 and moves down 60.
            int v = (total - i) - 1;
            if (v > 0 && v < this.looperView.getShowCount()) {
                child.setScaleX((float) ((1.0f - (this.looperView.getScaleGap() * v)) + (this.looperView.getScaleGap() * dragValue)));
                child.setScaleY((float) ((1.0f - (this.looperView.getScaleGap() * v)) + (this.looperView.getScaleGap() * dragValue)));
                child.setTranslationY((float) ((this.looperView.getTransYGAP() * v) - (this.looperView.getTransYGAP() * dragValue)));
            } else if (v == this.looperView.getShowCount()) {
                child.setScaleX(1.0f - (this.looperView.getScaleGap() * (this.looperView.getShowCount() - 1)));
                child.setScaleY(1.0f - (this.looperView.getScaleGap() * (this.looperView.getShowCount() - 1)));
                child.setTranslationY(this.looperView.getTransYGAP() * (this.looperView.getShowCount() - 1));
            }
            i++;
        }
    }

    public int getOffset() {
        return this.offset;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
