/*
 * Adds touch handling on top of BaseLyricView. onTouchEvent sends down, move, up, cancel and
 * pointer events to helpers that record positions, feed a VelocityTracker and schedule a
 * long-press runnable. A mostly vertical move past the touch slop starts a drag, which shifts
 * scrollOffset, clamps it to the over-scroll limits and picks cachedIndex, the cell at the start
 * offset, reporting each step to the sliding listener. On release, a fast drag flings through the
 * scroller when flinging is enabled; otherwise the view snaps to cachedIndex, and a tap with no
 * drag becomes a cell click. Every up or cancel ends in resetTouchState, which recycles the
 * tracker and clears the flags.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;

import com.zaltatro.framework.lyric3.line.LyricLine;

public class EventLyricView extends BaseLyricView {
    private boolean multiTouch;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private int deltaX;
    private int deltaY;
    private float touchSlop;
    /**
     * Set to the last cell's bottom Y on each fling-eligible release; it caps the computed
     * velocity and is the scroller's maximum Y.
     */
    private float maxScrollOffset;
    private float minScrollOffset;
    /**
     * A value of -1 turns off that side of clampDragToOverScroll; otherwise it is how far a drag
     * may pass the first or last allowed cell.
     */
    private int overScrollTop;
    private int overScrollBottom;
    private boolean canTouch;
    private boolean canSlide;
    private boolean canFling;
    private ViewConfiguration viewConfiguration;
    private float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private boolean longPressTriggered;
    private LongPressRunnable longPressRunnable;
    /**
     * Holds -1 between gestures, after resetTouchState.
     */
    private int activePointerId;
    private int previousPointerId;
    /**
     * The cell at the start offset after the latest drag step, already clamped to rangeStart and
     * rangeEnd; the release snap scrolls to it.
     */
    private int cachedIndex;
    private OnSlidingListener slidingListener;
    private OnCellClickListener clickListener;

    public EventLyricView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventLyricView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        this.viewConfiguration = ViewConfiguration.get(this.getContext());
        this.touchSlop = this.viewConfiguration.getScaledTouchSlop();
        this.minFlingVelocity = this.viewConfiguration.getScaledMinimumFlingVelocity();
        this.minScrollOffset = 0.0f;
        this.canTouch = true;
        this.canSlide = true;
        // Flinging is off by default, so a release snaps to a cell unless setCanFling(true) is
        // called.
        this.canFling = false;
        this.longPressTriggered = false;
        // Both limits start disabled, so drags are not clamped here.
        this.overScrollTop = -1;
        this.overScrollBottom = -1;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // With touch or sliding off, every event goes to the default View handling, so no drag,
        // fling or cell click happens here.
        if (!this.canHandleTouch() || !this.isSlideEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                this.handleDown(event);
                this.trackVelocity(event);
                this.scheduleLongPress(event);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                this.handleUp(event);
                this.trackVelocity(event);
                // The click check must come before resetTouchState, which clears the dragging and
                // long-press flags it reads.
                this.handleUpClick(event);
                this.resetTouchState();
                return true;
            }
            // Cancel runs the same release path as up but never produces a click.
            case MotionEvent.ACTION_CANCEL: {
                this.handleUp(event);
                this.trackVelocity(event);
                this.resetTouchState();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest finger takes over the drag, and lastX and lastY move to it so the
                // offset does not jump by the distance between fingers.
                this.previousPointerId = this.activePointerId;
                this.activePointerId = MotionEventCompat.getPointerId(event, event.getActionIndex());
                this.lastY = (int)event.getY(event.getActionIndex());
                this.lastX = (int)event.getX(event.getActionIndex());
                this.updateMultiTouch(event);
                this.trackVelocity(event);
                // Pointer changes fall through to the default handling instead of consuming the
                // event.
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                this.switchActivePointer(event);
                this.updateMultiTouch(event);
                this.trackVelocity(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.handleMove(event);
                this.trackVelocity(event);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * When the lifted pointer is the active one, control passes to index 1 if index 0 lifted and
     * to index 0 otherwise. Only the first two pointers are considered.
     */
    private void switchActivePointer(final MotionEvent event) {
        final int upPointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (event.getPointerId(upPointerIndex) == this.activePointerId) {
            final int newPointerIndex = (upPointerIndex == 0) ? 1 : 0;
            this.lastX = (int)event.getX(newPointerIndex);
            this.lastY = (int)event.getY(newPointerIndex);
            this.activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private void updateMultiTouch(final MotionEvent event) {
        if (event.getPointerCount() > 1) {
            this.multiTouch = true;
        }
        else {
            this.multiTouch = false;
        }
    }

    private void trackVelocity(final MotionEvent event) {
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
        }
    }

    private void requestParentDisallowIntercept(final boolean disallowIntercept) {
        final ViewGroup view = (ViewGroup)this.getParent();
        if (view != null) {
            view.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    protected void onTouchDown(final MotionEvent event) {
    }

    private void handleDown(final MotionEvent event) {
        this.startTouch(event);
        this.onTouchDown(event);
    }

    private void scheduleLongPress(final MotionEvent event) {
        // Called with the tap timeout, so postLongPress waits only the remaining part of the
        // long-press timeout.
        this.postLongPress(ViewConfiguration.getTapTimeout(), event.getX(), event.getY());
    }

    protected void onTouchUp(final MotionEvent event) {
    }

    private void handleUpClick(final MotionEvent event) {
        // A click needs no drag and no long press already fired in this gesture; the pending
        // long-press callback is removed so it cannot fire after the click.
        if (!this.dragging && !this.longPressTriggered && this.isClickable()) {
            this.removeLongPressCallback();
            this.clickAt(event.getX(), event.getY());
        }
    }

    private void removeLongPressCallback() {
        if (this.longPressRunnable != null) {
            this.removeCallbacks(this.longPressRunnable);
        }
    }

    private void handleUp(final MotionEvent event) {
        this.onTouchUp(event);
        // Velocity is taken in pixels per second and capped at the content height. For example, a
        // reading of -2400 with a minimum fling velocity of 150 flings; postScroll marks the
        // scroll as a fling so a later touch down can settle it.
        if (this.dragging && this.isFlingEnabled() && this.velocityTracker != null) {
            this.maxScrollOffset = this.cells.get(this.cells.size() - 1).getBottomY();
            final VelocityTracker velocityTracker = this.velocityTracker;
            velocityTracker.computeCurrentVelocity(1000, this.maxScrollOffset);
            final int scrollVelocity = (int)velocityTracker.getYVelocity(this.activePointerId);
            if (Math.abs(scrollVelocity) > this.minFlingVelocity) {
                this.postScroll = true;
                this.flingTo((int)this.scrollOffset, scrollVelocity);
                return;
            }
        }
        // A drag that did not fling snaps the cell at cachedIndex to the top by scrolling the
        // distance from the current offset to its top Y.
        if (this.dragging) {
            // cachedIndex was set during the drag by applyDrag and is already clamped to
            // rangeStart and rangeEnd.
            final LyricLine line = this.cells.get(this.cachedIndex);
            if (line != null) {
                this.onAnimateCell(line.getStartTime(), false);
                this.scrollToOffset(this.cells.get(this.cachedIndex).getTopY() - this.scrollOffset, this.isNeedScrollAnimation());
                if (this.shouldUpdatePlayTimeOnRelease()) {
                    // The play time moves to the snapped cell's start time, passing 500 ms as the
                    // update's time argument.
                    this.updatePlayTime(line.getStartTime(), 500L);
                }
            }
        }
    }

    @Override
    protected void onAnimateCell(final long time, final boolean scrollFinish) {
        if (this.slidingListener != null) {
            this.slidingListener.onSlideToSmooth(time, scrollFinish);
        }
    }

    private void startTouch(final MotionEvent event) {
        this.downX = (int)event.getX();
        this.lastX = this.downX;
        this.downY = (int)event.getY();
        this.lastY = this.downY;
        this.touching = true;
        this.activePointerId = MotionEventCompat.getPointerId(event, 0);
        this.previousPointerId = this.activePointerId;
        // A new tracker is obtained on every down; resetTouchState recycles it on up or cancel.
        this.velocityTracker = VelocityTracker.obtain();
        // A new touch stops any pending fling start and any scroll in progress.
        this.handler.removeMessages(MSG_START_FLING);
        if (!this.scroller.isFinished()) {
            // An interrupted fling still runs its scroll task, but against the cell at the
            // scroller's current position rather than the fling target flingTo chose.
            if (this.isPostScroll()) {
                this.postScroll = false;
                if (this.scrollTask != null) {
                    final int lastCellIndex = this.findCellIndexAtOffset(this.scroller.getCurrY());
                    final LyricLine lastCell = this.cells.get(lastCellIndex);
                    if (lastCell != null) {
                        this.scrollTask.cell = lastCell;
                    }
                    this.scrollTask.run();
                }
            }
            this.scroller.abortAnimation();
            this.scrolling = false;
        }
    }

    private void resetTouchState() {
        // Returns intercept control to the parent that handleMove took when the drag began.
        this.requestParentDisallowIntercept(false);
        this.downX = 0;
        this.downY = 0;
        this.deltaY = 0;
        this.deltaX = 0;
        this.lastY = 0;
        this.lastX = 0;
        this.multiTouch = false;
        this.dragging = false;
        this.touching = false;
        this.longPressTriggered = false;
        this.activePointerId = -1;
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        this.removeLongPressCallback();
    }

    private void handleMove(final MotionEvent event) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, this.activePointerId);
        // When the active pointer is gone from this event, pointer 0 is adopted and the event is
        // skipped.
        if (pointerIndex == -1) {
            this.activePointerId = event.getPointerId(0);
            return;
        }
        // With one finger, the plain getY and getX read pointer index 0.
        final int y = (int)(this.multiTouch ? event.getY(pointerIndex) : event.getY());
        final int x = (int)(this.multiTouch ? event.getX(pointerIndex) : event.getX());
        // lastY moves only while dragging, so before a drag starts dY measures from the down
        // point. With a slop of 8, moving from 100 to 105 to 110 gives a dY of 10, and the drag
        // starts if |dX| is under 10.
        final int dY = y - this.lastY;
        final int dX = x - this.lastX;
        // Start dragging only on a mostly vertical move beyond the touch slop
        if (!this.dragging && Math.abs(dY) > this.touchSlop && Math.abs(dY) > Math.abs(dX)) {
            // The parent is kept from intercepting once the drag starts, and onSlideStart fires
            // once per drag.
            this.requestParentDisallowIntercept(true);
            if (this.slidingListener != null) {
                this.slidingListener.onSlideStart();
            }
            this.dragging = true;
        }
        if (this.dragging) {
            this.deltaY = dY;
            this.lastY = y;
            this.lastX = x;
            this.applyDrag();
            this.invalidate();
        }
        this.onTouchDragged(event);
    }

    protected void onTouchDragged(final MotionEvent event) {
    }

    @Override
    protected void onPlayTimeChanged(final long time) {
        if (this.slidingListener != null) {
            this.slidingListener.onSlideTo(time);
        }
    }

    private void applyDrag() {
        this.clampDragToOverScroll();
        final float lastOffset = this.scrollOffset;
        // A finger moving down (positive deltaY) lowers the scroll offset; deltaY may first be
        // shortened by the over-scroll clamp.
        this.setScrollOffset(this.scrollOffset - this.deltaY);
        this.notifyScroll(lastOffset - this.scrollOffset);
        // The cell sampled sits half a row pitch (text height plus row margin) below the start
        // offset. Each bound of -1 means no limit on that side.
        this.cachedIndex = this.getCellIndexAt(0.0f, this.startOffset + (this.textHeight + this.rowMargin) / 2.0f);
        if (this.rangeStart != -1 && this.cachedIndex < this.rangeStart) {
            this.cachedIndex = this.rangeStart;
        }
        if (this.rangeEnd != -1 && this.cachedIndex > this.rangeEnd) {
            this.cachedIndex = this.rangeEnd;
        }
        if (this.shouldSetPlayCellOnDrag()) {
            // Each drag step can make the sampled cell the play cell and sends its start time to
            // onSlideTo.
            this.setPlayCell(this.cachedIndex, true, false, "startDrag");
        }
        if (this.slidingListener != null) {
            final LyricLine line = this.cells.get(this.cachedIndex);
            if (line != null) {
                this.slidingListener.onSlideTo(line.getStartTime());
            }
        }
    }

    /**
     * Rewrites deltaY so the drag cannot pass the allowed range by more than the over-scroll
     * limits.
     */
    private void clampDragToOverScroll() {
        if (this.overScrollTop == -1 && this.overScrollBottom == -1) {
            return;
        }
        if (this.overScrollTop != -1) {
            final float offset = this.scrollOffset - this.deltaY;
            float firstOffset = 0.0f;
            if (this.rangeStart > 0) {
                firstOffset = this.getCellDistance(0, this.rangeStart - 1);
            }
            if (offset + this.overScrollTop < firstOffset) {
                // The new offset becomes firstOffset minus overScrollTop. For example, with
                // scrollOffset 50, deltaY 80, overScrollTop 20 and firstOffset 0, the offset -30
                // plus 20 is below 0, so deltaY becomes 70 and the offset lands at -20.
                this.deltaY = (int)(this.scrollOffset + this.overScrollTop - firstOffset);
            }
        }
        if (this.overScrollBottom != -1) {
            final float offset = this.scrollOffset - this.deltaY;
            float lastOffset;
            // The bottom bound is the distance through rangeEnd, or the last cell's bottom when no
            // end is set. One normal cell height is subtracted, and deltaY is rewritten so the
            // offset stops at about that bound.
            if (this.rangeEnd > -1) {
                lastOffset = this.getCellDistance(0, this.rangeEnd);
            }
            else {
                lastOffset = this.cells.get(this.cells.size() - 1).getBottomY();
            }
            if (offset > lastOffset + this.overScrollBottom - this.getNormalCellHeight()) {
                this.deltaY = (int)(this.scrollOffset - lastOffset - this.overScrollBottom + this.getNormalCellHeight() - 1.0f);
            }
        }
    }

    /**
     * Returns -1 without flinging while a scroll is already running; otherwise it returns the
     * index of the cell at the fling's final Y.
     */
    public int flingTo(final int y, final int yVel) {
        if (this.scrolling) {
            return -1;
        }
        this.scrolling = true;
        // The velocity is negated because an upward swipe, which has negative Y velocity, must
        // raise the offset. X is fixed at 0, and Y stays between minScrollOffset and
        // maxScrollOffset.
        this.scroller.fling(0, y, 0, -yVel, 0, 0, (int)this.minScrollOffset, (int)this.maxScrollOffset);
        this.scroller.getDuration();
        final int cellIndex = this.findCellIndexAtOffset(this.scroller.getFinalY());
        final LyricLine cell = this.cells.get(cellIndex);
        if (cell != null) {
            // The target cell is stored in scrollTask, which startTouch may run early if the fling
            // is interrupted.
            this.scrollTask.cell = cell;
        }
        this.invalidate();
        return cellIndex;
    }

    /**
     * Returns 0 for offsets above startOffset. Otherwise it adds text heights from 0 and returns
     * the first cell whose span holds the offset, or the last index past the end. For example,
     * with heights 40, 40 and 40, an offset of 90 falls in [80,120) and gives index 2.
     */
    private int findCellIndexAtOffset(final float curOffset) {
        final int lastCellIndex = this.cells.size() - 1;
        int cellIndex = 0;
        if (this.startOffset - curOffset > 0.0f) {
            return cellIndex;
        }
        float offsetY = 0.0f;
        for (int i = 0; i < this.cells.size(); ++i) {
            final LyricLine line = this.cells.get(i);
            if (offsetY - curOffset <= 0.0f && 0.0f < offsetY + line.getTextHeight() - curOffset) {
                return i;
            }
            offsetY += line.getTextHeight();
        }
        return lastCellIndex;
    }

    protected boolean isSlideEnabled() {
        return this.canSlide && this.canTouch;
    }

    protected boolean isFlingEnabled() {
        return this.canFling && this.canTouch;
    }

    protected boolean canHandleTouch() {
        // Besides the touch flag, this needs non-empty cells, which the cells.get(size - 1) calls
        // in handleUp and the clamp rely on.
        return this.lyricData != null && this.hasData && this.cells != null && this.cells.size() > 0 && this.canTouch;
    }

    private void postLongPress(final int elapsedTime, final float x, final float y) {
        // One reused runnable carries the touch point. It runs after the long-press timeout minus
        // elapsedTime, and only when the view is both clickable and long-clickable.
        if (this.isClickable() && this.isLongClickable()) {
            this.longPressTriggered = false;
            if (this.longPressRunnable == null) {
                this.longPressRunnable = new LongPressRunnable();
            }
            this.longPressRunnable.touchX = x;
            this.longPressRunnable.touchY = y;
            this.postDelayed(this.longPressRunnable, (long)(ViewConfiguration.getLongPressTimeout() - elapsedTime));
        }
    }

    public boolean clickAt(final float touchX, final float touchY) {
        // Returns true if the default click handling did, or if the touch hit a cell and the cell
        // listener was told.
        boolean result = super.performClick();
        if (this.clickListener != null) {
            final int cellIndex = this.findCellAtY(touchX, touchY);
            if (cellIndex >= 0) {
                this.clickListener.onCellClick(cellIndex);
                result = true;
            }
        }
        return result;
    }

    public boolean longClickAt(final float touchX, final float touchY) {
        // Same as clickAt, but with the long-click path and listener callback.
        boolean result = super.performLongClick();
        if (this.clickListener != null) {
            final int cellIndex = this.findCellAtY(touchX, touchY);
            if (cellIndex >= 0) {
                this.clickListener.onCellLongClick(cellIndex);
                result = true;
            }
        }
        return result;
    }

    public void setCanSlide(final boolean canSlide) {
        this.canSlide = canSlide;
    }

    public void setCanFling(final boolean canFling) {
        this.canFling = canFling;
    }

    public void setCanTouch(final boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnKtvLyricSlidingListener(final OnSlidingListener listener) {
        this.slidingListener = listener;
    }

    public void setOnKtvLyricClickListener(final OnCellClickListener listener) {
        // Making the view clickable lets taps reach handleUpClick and lets postLongPress schedule
        // long presses.
        this.setClickable(true);
        this.clickListener = listener;
    }

    /**
     * A subclass can return false to stop each drag step from changing the play cell.
     */
    protected boolean shouldSetPlayCellOnDrag() {
        return true;
    }

    // Whether the play time is updated after a drag ends without a fling
    protected boolean shouldUpdatePlayTimeOnRelease() {
        return true;
    }

    /**
     * onSlideStart fires once when a drag begins, onSlideTo with a cell start time on each drag
     * step and on play time changes, and onSlideToSmooth when a release snaps to a cell.
     */
    public interface OnSlidingListener
    {
        void onSlideStart();

        void onSlideTo(long time);

        void onSlideToSmooth(long time, boolean scrollFinish);
    }

    public interface OnCellClickListener
    {
        void onCellClick(int cellIndex);

        void onCellLongClick(int cellIndex);
    }

    private final class LongPressRunnable implements Runnable
    {
        public float touchX;
        public float touchY;

        @Override
        public void run() {
            // The long click is skipped if a drag began. A handled long click sets the flag so the
            // following up is not also treated as a click.
            if (!dragging && longClickAt(this.touchX, this.touchY)) {
                EventLyricView.this.longPressTriggered = true;
            }
        }
    }
}
