/*
 * A vertical LinearLayout that acts as a nested-scrolling parent: the inner list's pre-scroll
 * deltas first collapse or reveal the header by scrolling the layout between 0 and topViewHeight.
 * Once the layout is at 0 and the user keeps pulling down, the deltas go to
 * ScrollListener.onTopScroll. canScroll disables both scrolling and flinging. offset and
 * isBelowTopbar shrink the ViewPager height in onMeasure and the collapse distance in
 * onSizeChanged. hasStartedTopSlide is set by startTopScroll and cleared resetTime ms after the
 * nested scroll stops.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.KgmvLog;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * 复杂嵌套滑动NestedScrollingChild、NestedScrollingParent relizeSticky
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    /**
     * Extra pixels taken from both the pager height and the collapse distance.
     */
    private int offset;
    private OverScroller scroller;
    /**
     * When true, the title bar height is subtracted as well, so the header stops under a top bar.
     */
    private boolean isBelowTopbar = true;
    private int topViewHeight;
    private View headerView;
    private View tabView;
    private ViewPager viewPager;
    private float lastScrollY;

    ScrollListener scrollListener;
    boolean logEnabled = true;
    /**
     * While true, pre-scroll deltas go to the listener, flings skip flingTop, and onSizeChanged
     * keeps the old topViewHeight.
     */
    boolean hasStartedTopSlide = false;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int lastDy;
    private int resetTime = 300;
    /**
     * When false, pre-scroll deltas pass through to the list and every pre-fling is consumed.
     */
    private boolean canScroll = true;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setResetTime(int resetTime) {
        this.resetTime = resetTime;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if(KgmvLog.isDebugEnabled()) {
            KgmvLog.debug("StickyNavLayout devlog", "onStartNestedScroll:" + nestedScrollAxes);
        }
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        KgmvLog.error("StickyNavLayout devlog", "onNestedScrollAccepted:" + axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        KgmvLog.error("StickyNavLayout devlog", "onStopNestedScroll");
        if(hasStartedTopSlide){
            if(scrollListener != null){
                scrollListener.onScrollStopped();
                // Removing the pending reset first makes each stop restart the delay, so the flag
                // clears resetTime ms after the last stop.
                removeCallbacks(resetRunnable);
                postDelayed(resetRunnable, resetTime);
            }
        }
    }

    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            hasStartedTopSlide = false;
        }
    };

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {

        KgmvLog.error("StickyNavLayout devlog", "onNestedScroll dyConsumed:" + dyConsumed + "|dyUnconsumed:" + dyUnconsumed);
    }

    /**
     * @param dy 上滑且没到顶部时，dy为正数
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Until onSizeChanged has set a positive collapse distance, the list receives every delta.
        if(topViewHeight <= 0 || !canScroll){
            return;
        }
        boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;
        lastDy = dy;
        // true when the list cannot scroll further in dy's direction; showTop uses it only for dy
        // < 0, meaning the list is at its top.
        boolean down = dy > 0 ? !ViewCompat.canScrollVertically(target, 1) : !ViewCompat.canScrollVertically(target, -1);
        boolean showTop = dy < 0 && getScrollY() > 0 && down;
        if(KgmvLog.isDebugEnabled() && logEnabled) {
            KgmvLog.debug("StickyNavLayout devlog", "onNestedPreScroll 当次滑动（正数向上）:" + dy +
                    "\nmTopViewHeight:" + topViewHeight+
                    "\nhiddenTop:" + hiddenTop +
                    "\nshowTop:" + showTop +
                    "\ngetScrollY():" + getScrollY() +
                    "\nhasStartOnTopSlide:" + hasStartedTopSlide);
        }
        //列表向上滚的时候，而且headView露着一部分，而且没有在滑动顶部，则列表自身消化后移
        if(!hasStartedTopSlide && (hiddenTop || showTop)){
            //这里只是给的topviewtop外层滚动的时候进入这里，非topviewtop滚动时，不会进来，只有向下滑动停止后，会在onStopNestedScroll中发送恢复信号。
            scrollBy(0, dy);
            // The whole delta is claimed even if scrollTo clamps it, for example at scrollY 510 of
            // 520 with dy 30.
            consumed[1] = dy;

        } else if(getScrollY() <=0 && (dy < 0 || hasStartedTopSlide)) {//在末尾，再下滑盛满屏，也要控制滚动
            // At scroll 0, a downward pull or a running top slide sends the delta to the listener,
            // and the list scrolls none of it.
            startTopScroll(dy);
            consumed[1] = dy;
        }
    }

    private void startTopScroll(int dy){
        if(scrollListener != null){
            hasStartedTopSlide = true;
            scrollListener.onTopScroll(dy);
        }
    }


    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        KgmvLog.info("StickyNavLayout devlog", "onNestedFling \nvelocityY:" + velocityY + "\nconsumed:" + consumed);
        // Always claims the fling after the child's own fling.
        return true;
    }


    /**
     * @param velocityY 上滑加速度为正直，下端为负值时
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if(!canScroll){
            // Consuming the fling keeps the list from flinging while scrolling is disabled.
            return true;
        }
        boolean state = true;
        // A velocity whose sign disagrees with the last delta is flipped before use, and state
        // false makes the method return true so the child does not fling with it.
        if((lastDy > 0 && velocityY < 0) || (lastDy < 0 && velocityY > 0)){
            if(KgmvLog.isDebugEnabled()){
                KgmvLog.warn("devlog StickyNavLayout", "onNestedPreFling --- 异常数据 velocityY:" + velocityY + " --- predy:" + lastDy);
            }
            velocityY = -velocityY;
            state = false;
        }
        boolean action1 = velocityY > 0 && getScrollY() < topViewHeight;
        boolean action2 = velocityY < 0 && getScrollY() > 0 && !ViewCompat.canScrollVertically(target, -1);
        if(KgmvLog.isDebugEnabled()) {
            KgmvLog.debug("devlog StickyNavLayout", "onNestedPreFling --- \nY轴加速度:" + velocityY
                    + "\nmTopViewHeight:" + topViewHeight
                    + "\ngetScrollY():" + getScrollY() + "\naction1:" + action1 + "\naction2:" + action2);
        }
        if(action1 || action2){
            if(!hasStartedTopSlide) {
                // Half the velocity drives the layout's fling, which flingTop bounds to the range
                // from 0 to topViewHeight.
                flingTop((int) velocityY / 2);
            }
            return true;
        }

        // Returns false in the normal case, so the child flings itself.
        return !state;
    }

    @Override
    public int getNestedScrollAxes() {
        KgmvLog.error("StickyNavLayout devlog", "getNestedScrollAxes");

        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView       = findViewById(R.id.sv_header);
        tabView          = findViewById(R.id.sv_tab);
        viewPager        = (ViewPager) findViewById(R.id.sv_view_pager);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is then measured with an UNSPECIFIED height, so the header reports its
        // full content height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置动态的scrollterView的高度
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        // description 设置scrollterView的撑开后的高度,设置viewPager的高度
        ViewGroup.LayoutParams layoutParams = viewPager
                .getLayoutParams();
        // For example, measured height 1800, tab 120, title bar 150 and offset 30 give the pager
        // 1500 px, so tab and pager fill the area below the bar once the header is collapsed.
        if(isBelowTopbar){
            layoutParams.height = getMeasuredHeight()
                    - tabView.getMeasuredHeight() - DeviceUtils.getTitleBarHeight(getContext())  - offset;
        }else{
            layoutParams.height = getMeasuredHeight()
                    - tabView.getMeasuredHeight() - offset;
        }

        // Unlike the height the layout was given, this total of header, tab and pager is what
        // scrolling can reveal.
        setMeasuredDimension(getMeasuredWidth(), headerView.getMeasuredHeight() + tabView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // While a top slide runs, size changes caused by the listener keep the collapse distance
        // fixed.
        if(hasStartedTopSlide){
            return;
        }
        //有顶部bar
        if(isBelowTopbar){
            // For example, header 700, title bar 150 and offset 30 give topViewHeight 520.
            topViewHeight = headerView.getMeasuredHeight() - DeviceUtils.getTitleBarHeight(getContext())  - offset;
        }else{//无顶部bar
            topViewHeight = headerView.getMeasuredHeight()  - offset;
        }
        KgmvLog.error("StickyNavLayout devlog", "onSizeChanged mTopViewHeight:" + topViewHeight);
    }

    /**
     * This takes effect only at the next measure or size change; the setter does not request a
     * layout.
     */
    public void setIsBelowTopbar(boolean isBelowTopbar) {
        this.isBelowTopbar = isBelowTopbar;
    }

    /**
     * Like setIsBelowTopbar, this is read only in onMeasure and onSizeChanged.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void flingTop(int velocityY) {
        // invalidate starts the computeScroll loop, which applies the fling through scrollTo.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        KgmvLog.debug("StickyNavLayout devlog", "scrollTo y:" + y);
        // The listener gets the requested y before clamping, so it can see values outside the
        // range from 0 to topViewHeight.
        if(scrollListener != null){
            scrollListener.onScrolled(x, y);
        }

        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // After clamping to the range from 0 to topViewHeight, the layout scrolls only when the
        // position actually changes.
        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current position and invalidates again until the fling
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public interface ScrollListener{
        void onTopScroll(int distance);
        void onScrolled(int x, int y);
        void onScrollStopped();
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    /**
     * The sum of the header and tab heights, ignoring offset and the title bar.
     */
    public int getTopOffsetHeight() {
        return headerView.getMeasuredHeight() + tabView.getMeasuredHeight();
    }
}
