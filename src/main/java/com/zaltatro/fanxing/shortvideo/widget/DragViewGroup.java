/*
 * Hosts content that the user drags vertically between a rest offset of 0 and a collapsed offset
 * of minus the client height. On release it settles at whichever end is nearer by a one-third
 * rule. onInterceptTouchEvent decides whether a vertical gesture belongs to this view or to a
 * scrollable child under the finger. onTouchEvent drives the drag through performDrag, and on
 * release finishDrag hands a target to smoothScrollTo, which starts the Scroller that
 * computeScroll steps each frame. Both touch paths share the touch state, which resetTouch clears,
 * and the scroll state goes IDLE, DRAGGING, SETTLING and back, reported with each offset to an
 * optional ScrollListener.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

public class DragViewGroup extends FrameLayout {
    private final String TAG = "DragViewGroup";

    /**
     * Both touch paths feed it; it is created on the first event and recycled and nulled by
     * resetTouch, so it lives only during a gesture.
     */
    protected VelocityTracker velocityTracker;
    private Scroller scroller;
    private boolean isBeingDragged;
    /**
     * Set once a gesture is judged horizontal or handed to a scrolling child; until the next DOWN,
     * UP or CANCEL each later intercept call returns false at once.
     */
    private boolean isUnableToDrag;
    private int touchSlop;
    private int minFlingVelocity;
    private int flingThreshold;
    private int maxFlingVelocity;
    /**
     * Pixel height of the top and bottom bands where a drag is taken even if a child could still
     * scroll; set in onMeasure.
     */
    private int edgeHeight;
    private int edgeSlop;
    private float initialMotionX;
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;
    /**
     * Id of the pointer whose Y drives the drag; INVALID_POINTER_ID between gestures, and MOVE
     * handling in onInterceptTouchEvent skips its checks while it is invalid.
     */
    protected int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private static final Interpolator scrollInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out (t-1)^5+1, fast at first and slow at the end: at t = 0.5 it gives 1
            // - 0.03125 = 0.96875, so the scroll is nearly done halfway through its time.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    protected View firstChild;

    private boolean scrollingCacheEnabled;

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private int scrollState = SCROLL_STATE_IDLE;

    private static final float MAX_SCROLL_DISTANCE = Float.MAX_VALUE;
    private static final float MIN_SCROLL_DISTANCE = -Float.MAX_VALUE;
    private float upperBound = MAX_SCROLL_DISTANCE;
    private float lowerBound = MIN_SCROLL_DISTANCE;

    /**
     * Both touch handlers check this first; when false this view neither intercepts nor consumes
     * touches, leaving every gesture to its children.
     */
    boolean dragDownEnabled = true;

    public void setEnableDragDown(boolean enable) {
        dragDownEnabled = enable;
    }

    public boolean isDragDownEnabled() {
        return dragDownEnabled;
    }

    private ScrollListener scrollListener;

    public interface ScrollListener {
        /**
         * isFullyCollapsed is true when the scroll offset equals minus the client height at the
         * moment the state changes.
         */
        void onScrollStateChanged(int scrollState, boolean isFullyCollapsed);

        /**
         * Receives the vertical offset, from 0 down to minus the client height, after each drag
         * step and each animation step.
         */
        void onScrollOffset(float scrollOffset);
    }

    public void setScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    private void initScroller(Context context) {
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        scroller = new Scroller(context, scrollInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging slop is larger than the plain touch slop, so small wobbles do not start a
        // drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Both scale with density: at density 3 edgeSlop is 48 px and flingThreshold is 6 px.
        edgeSlop = (int) (16 * metrics.density);
        flingThreshold = (int) (2 * metrics.density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Stays null when the view is inflated with no children.
        firstChild = getChildAt(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a switch to IDLE that completeScroll may have posted, so it cannot run after
        // detach.
        removeCallbacks(scrollEndRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The edge band is a tenth of the height but never more than 16dp: at height 1920 and
        // density 3 it is min(192, 48) = 48 px.
        edgeHeight = Math.min(getMeasuredHeight() / 10, edgeSlop);
    }

    /**
     * 当ViewGroup滚动的时候，为了保证及时刷新界面，通常需要把要滚动的View的invalidate()和postInvalidate()方法包一层进行一些处理，
     * 但是发现ViewGroup并没有提供相应的处理，而是提供了computeScroller()方法，让开发人员来实现ViewGroup相应的处理！
     * 调用invalidate()时会调用computeScrollOffset，来计算此次开启的滚动动画的插值，返回true表示滚动还没有结束，就把结果传到
     * computeScroller()方法里，然后调用scrollTo(x, y)来进行滚动。这样就滚动了一段距离。显然这是个被递归调用的过程。
     */
    @Override
    public void computeScroll() {
        // Once the animation has ended, completeScroll(true) snaps to the final position and posts
        // the move to IDLE; it does nothing unless the state is SETTLING.
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            completeScroll(true);
            return;
        }

        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();

        // Only real changes are applied and reported, so the listener gets each offset once.
        if (oldX != x || oldY != y) {
            scrollTo(x, y);
            if (null != scrollListener) {
                scrollListener.onScrollOffset(y);
            }
        }

        // Posting another invalidate keeps computeScroll running each frame until the scroller
        // finishes.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any exception while reading pointer data lands in the catch, and the event is not
        // intercepted.
        try {
            if (!isDragDownEnabled()) {
                return false;
            } else {
                int action = ev.getAction() & MotionEvent.ACTION_MASK;
                Log.d(TAG, "onInterceptTouchEvent action=" + action);

                // The gesture is over: clear the drag flags and the tracker and let the child keep
                // the UP or CANCEL.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    resetTouch();
                    return false;
                }

                // Once the gesture is decided, later events skip the analysis below.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (isBeingDragged) {
                        Log.v(TAG, "Intercept returning true!");
                        return true;
                    }
                    if (isUnableToDrag) {
                        Log.v(TAG, "Intercept returning false!");
                        return false;
                    }
                }

                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        int activePointerId = this.activePointerId;
                        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                            break;
                        }

                        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                        final float y = MotionEventCompat.getY(ev, pointerIndex);
                        final float dy = y - lastMotionY;
                        final float yDiff = Math.abs(dy);
                        final float x = MotionEventCompat.getX(ev, pointerIndex);
                        final float xDiff = Math.abs(x - initialMotionX);
                        // Outside the edge bands, if a child under the finger can still scroll in
                        // direction -dy (toward its top when the finger moves down), the child
                        // keeps the whole gesture.
                        if (dy != 0 && !isAtEdge(lastMotionY, dy) &&
                                canScrollChild(this, false, (int) dy, (int) x, (int) y)) {
                            lastMotionX = x;
                            lastMotionY = y;
                            isUnableToDrag = true;
                            return false;
                        }

                        // A drag needs more than touchSlop of vertical travel and vertical travel
                        // over twice the horizontal: with slop 24 and dy 40 it starts at xDiff 15
                        // but not at xDiff 25. A move mostly sideways beyond the slop rules the
                        // gesture out.
                        if (yDiff > touchSlop && yDiff * 0.5f > xDiff) {
                            Log.v(TAG, "Starting drag!");
                            isBeingDragged = true;
                            requestDisallowInterceptTouchEvent(true);
                            setScrollState(SCROLL_STATE_DRAGGING);
                            // Moving the reference to the slop boundary means only travel beyond
                            // the slop scrolls: start 500, slop 24 and finger at 540 give
                            // lastMotionY 524 and a first step of 16 px.
                            lastMotionY = dy > 0 ? initialMotionY + touchSlop : initialMotionY - touchSlop;
                            lastMotionX = x;
                            setScrollingCacheEnabled(true);
                        } else if (xDiff > touchSlop) {
                            isUnableToDrag = true;
                        }
                        if (isBeingDragged && performDrag(y)) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                        break;
                    }

                    case MotionEvent.ACTION_DOWN: {
                        lastMotionY = initialMotionY = ev.getY();
                        lastMotionX = initialMotionX = ev.getX();
                        activePointerId = MotionEventCompat.getPointerId(ev, 0);
                        isUnableToDrag = false;
                        // Brings the scroller's current position up to now, so the remaining
                        // distance below is measured at this moment.
                        scroller.computeScrollOffset();
                        // A DOWN during a settle with more than flingThreshold still to go catches
                        // the content and drags it from where it is. Otherwise the settle is
                        // finished at once and the touch starts fresh.
                        if (scrollState == SCROLL_STATE_SETTLING &&
                                Math.abs(scroller.getFinalY() - scroller.getCurrY()) > flingThreshold) {
                            scroller.abortAnimation();
                            isBeingDragged = true;
                            requestDisallowInterceptTouchEvent(true);
                            setScrollState(SCROLL_STATE_DRAGGING);
                        } else {
                            completeScroll(false);
                            isBeingDragged = false;
                        }

                        Log.v(TAG, "Down at " + lastMotionX + "," + lastMotionY
                                + " mIsBeingDragged=" + isBeingDragged + "mIsUnableToDrag=" + isUnableToDrag);
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP:
                        onSecondaryPointerUp(ev);
                        break;
                }

                // Intercept sees events that the children get, so they are recorded here for the
                // release velocity.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);

                // Returning true sends the rest of the gesture to onTouchEvent.
                return isBeingDragged;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragDownEnabled()) {
            return false;
        }

        final int action = event.getAction();
        // A DOWN flagged as touching a screen edge is refused.
        if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        Log.d(TAG, "onTouchEvent action=" + action);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops any settle so the drag starts from the current offset.
                scroller.abortAnimation();
                lastMotionY = initialMotionY = event.getY();
                lastMotionX = initialMotionX = event.getX();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    final float y = MotionEventCompat.getY(event, pointerIndex);
                    final float yDiff = Math.abs(y - lastMotionY);
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float xDiff = Math.abs(x - lastMotionX);
                    Log.v(TAG, "Moved x to " + x + "," + y + " diff=" + xDiff + "," + yDiff);

                    // Here a drag starts when vertical travel passes the slop and exceeds
                    // horizontal travel, a looser test than the two-to-one rule in
                    // onInterceptTouchEvent.
                    if (yDiff > touchSlop && yDiff > xDiff) {
                        Log.v(TAG, "Starting drag!");
                        isBeingDragged = true;
                        requestDisallowInterceptTouchEvent(true);
                        lastMotionY = y - initialMotionY > 0 ? initialMotionY + touchSlop :
                                initialMotionY - touchSlop;
                        lastMotionX = x;
                        setScrollState(SCROLL_STATE_DRAGGING);
                        setScrollingCacheEnabled(true);
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (isBeingDragged) {
                    float y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    performDrag(y);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity along Y of the active pointer in pixels per second, capped at the
                    // system maximum; its sign does not matter since smoothScrollTo uses the
                    // absolute value.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    float y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                    finishDrag(true, true, initialVelocity);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetTouch();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    // A cancel still settles to the nearer end, with zero velocity, so the settle
                    // takes the default 200 ms.
                    finishDrag(true, true, 0);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetTouch();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(event);
                final float y = MotionEventCompat.getY(event, index);
                lastMotionY = y;
                // A new finger takes over the drag; resetting lastMotionY to its Y stops a jump by
                // the gap between fingers.
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                // After a possible handover, the reference Y is read again for whichever pointer
                // is now active.
                final float y = MotionEventCompat.getY(event, MotionEventCompat.findPointerIndex(event, activePointerId));
                lastMotionY = y;
                break;
        }

        return true;
    }

    /**
     * Leaves the scroll offset and state alone; callers finish or settle the scroll themselves.
     */
    private void resetTouch() {
        isBeingDragged = false;
        isUnableToDrag = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isAtEdge(float lastMotionY, float dy) {
        // With edgeHeight 48 and height 1920, a downward move starting at y 30 or an upward one
        // starting at y 1900 counts as at the edge.
        return (lastMotionY < edgeHeight && dy > 0) || (lastMotionY > getHeight() - edgeHeight && dy < 0);
    }

    protected boolean canScrollChild(View view, boolean checkV, int dy, int x, int y) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();

            // Children are tested from the last one down, with coordinates shifted into each
            // child's space including this group's scroll, so a nested scrollable view under the
            // point is found.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                if (y + scrollY >= child.getTop() && y + scrollY < child.getBottom() &&
                        x + scrollX >= child.getLeft() && x + scrollX < child.getRight() &&
                        canScrollChild(child, true, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The root call passes checkV false, so only descendants are asked whether they can
        // scroll.
        return checkV && ViewCompat.canScrollVertically(view, -dy);
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }

        scrollState = newState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(newState, getScrollY() == (0 - getClientHeight()));
        }
    }

    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    private boolean performDrag(float y) {
        // A finger moving down gives a negative delta and a more negative scrollY, pulling the
        // content down.
        float deltaY = lastMotionY - y;
        lastMotionY = y;
        float oldScrollY = getScrollY();
        float scrollY = oldScrollY + deltaY;
        final float topBound = 0 - getClientHeight();
        final float bottomBound = 0;

        // Clamped to [-clientHeight, 0]: with clientHeight 1200, a computed -1300 becomes -1200
        // and +20 becomes 0.
        if (scrollY < topBound) {
            scrollY = topBound;
        } else if (scrollY > bottomBound) {
            scrollY = bottomBound;
        }

        lastMotionX += scrollY - (int) scrollY;
        scrollTo(getScrollX(), (int) scrollY);
        if (null != scrollListener) {
            scrollListener.onScrollOffset(scrollY);
        }

        return false;
    }

    private int getClientHeight() {
        // Padding is left out, so the drag range is the height of the content area.
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private final Runnable scrollEndRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
        }
    };

    private void completeScroll(boolean postEvents) {
        // Only a settling scroll has anything to finish; in any other state the method does
        // nothing.
        boolean needPopulate = scrollState == SCROLL_STATE_SETTLING;
        if (needPopulate) {
            setScrollingCacheEnabled(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
                if (null != scrollListener) {
                    scrollListener.onScrollOffset(y);
                }
            }
        }

        if (needPopulate) {
            // Posting delays the IDLE callback to the next animation frame; otherwise listeners
            // hear of IDLE before this call returns.
            if (postEvents) {
                ViewCompat.postOnAnimation(this, scrollEndRunnable);
            } else {
                scrollEndRunnable.run();
            }
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // Handover covers two fingers: the remaining pointer is index 1 if index 0 lifted,
            // else index 0.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                // Movement history from the lifted finger would skew the release velocity.
                velocityTracker.clear();
            }
        }
    }

    void finishDrag(boolean canFlingUp, boolean canFlingDown, int velocityY) {
        int clientHeight = getClientHeight();
        // Settles collapsed once a third of the height has been dragged: clientHeight 1200 gives
        // threshold 400, so an offset of -450 goes to -1200 and -300 goes back to 0.
        float threshold = clientHeight * 1.0f / 3;
        int scrollY = 0;
        if (Math.abs(getScrollY()) >= threshold) {
            scrollY = 0 - clientHeight;
        } else {
            scrollY = 0;
        }

        // When canFlingUp is false the offset jumps to the target with no animation; canFlingDown
        // is not read.
        if (canFlingUp) {
            smoothScrollTo(0, scrollY, velocityY);
        } else {
            completeScroll(false);
            scrollTo(0, scrollY);
            if (null != scrollListener) {
                scrollListener.onScrollOffset(scrollY);
            }
        }
    }

    void smoothScrollTo(int x, int y, int velocity) {
        // With no children there is nothing to animate.
        if (getChildCount() == 0) {
            setScrollingCacheEnabled(false);
            return;
        }
        int sx = getScrollX();
        int sy = getScrollY();
        int dx = x - sx;
        int dy = y - sy;
        // Already at the target: finish any settle and report IDLE right away.
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollingCacheEnabled(true);
        setScrollState(SCROLL_STATE_SETTLING);
        final int height = getClientHeight();
        final int halfHeight = height / 2;
        // distanceRatio is the horizontal distance dx over the client height, capped at 1, and
        // distortion shapes how the distance grows with it.
        final float distanceRatio = Math.min(1.0f, Math.abs(dx) * 1.0f / height);
        final float distance = halfHeight + halfHeight * distortion(distanceRatio);

        int duration;
        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // Faster flings give shorter times: distance 450 at 3000 px/s gives 4 * round(150) =
            // 600 ms, slower flings hit the 600 ms cap, and zero velocity uses 200 ms.
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            duration = 200;
        }
        duration = Math.min(duration, 600);
        scroller.startScroll(sx, sy, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    float distortion(float t) {
        // Centres t on 0.5 and scales it before the sine, so the result is negative below 0.5 and
        // positive above it.
        t = (float) ((t - 0.5f) * 0.4712389167638204);
        return (float) Math.sin(t);
    }
}
