/*
 * A vertical LinearLayout that acts as a nested-scrolling parent: vertical scroll deltas from the
 * inner list are partly taken in onNestedPreScroll to scroll the whole layout, collapsing or
 * revealing the header between 0 and topViewHeight. onMeasure sizes the ViewPager and derives
 * topViewHeight, and scrollTo clamps every scroll to that range. When the layout is already at 0
 * and the finger keeps pulling down, deltas go to ScrollListener.onTopScroll and
 * hasStartedTopSlide is set. The flag stays set until resetRunnable runs resetTime ms after the
 * nested scroll stops. Flings become OverScroller flings that computeScroll replays frame by
 * frame.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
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
public class AudioStickyNavLayout extends LinearLayout implements NestedScrollingParent {

    private float lastScrollY;

    private View headerView;
    private OverScroller scroller;
    private View titleView;
    private ViewPager viewPager;
    private int topViewHeight;
    private View tabView;

    /**
     * Optional; while null, startTopScroll never sets hasStartedTopSlide, so the pull-down-at-top
     * mode cannot start.
     */
    ScrollListener scrollListener;
    boolean logEnabled = true;
    /**
     * While true, onNestedPreScroll sends every delta to the listener instead of scrolling the
     * header, and onNestedPreFling skips flingTop.
     */
    boolean hasStartedTopSlide = false;
    private int touchSlop;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Sign of the latest pre-scroll delta, compared in onNestedPreFling against the fling
     * velocity's sign.
     */
    private int lastDy;
    /**
     * Delay in milliseconds between onStopNestedScroll and clearing hasStartedTopSlide.
     */
    private int resetTime = 300;

    public AudioStickyNavLayout(Context context, AttributeSet attrs) {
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

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if(KgmvLog.isDebugEnabled()) {
            KgmvLog.debug("StickyNavLayout devlog", "onStartNestedScroll:" + nestedScrollAxes);
        }
        // Only vertical nested scrolls are accepted, so horizontal ViewPager swipes never reach
        // the callbacks below.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        KgmvLog.error("StickyNavLayout devlog", "onNestedScrollAccepted:" + axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        KgmvLog.error("StickyNavLayout devlog", "onStopNestedScroll");
        // The reset is posted only when a listener exists, and any reset posted earlier is not
        // cancelled, so an earlier post can clear the flag before this one's delay ends.
        if(hasStartedTopSlide){
            if(scrollListener != null){
                scrollListener.onScrollStopped();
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
        // The finger moves up (dy > 0) while the header is not fully collapsed, so the layout
        // itself should scroll first.
        boolean hiddenTop = dy > 0 && getScrollY() < topViewHeight;
        lastDy = dy;
        // For dy > 0 this is true when the list cannot scroll further down; for dy < 0 it is true
        // when the list is at its own top, which is the only case showTop uses.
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
            // The whole delta is claimed even when scrollTo clamps it: with topViewHeight 400,
            // scrollY 390 and dy 30, the layout stops at 400 and the remaining 20 px are not
            // passed to the list.
            consumed[1] = dy;
        } else if(getScrollY() <=0 && (dy < 0 || hasStartedTopSlide)) {//在末尾，再下滑盛满屏，也要控制滚动
            // At scroll 0 with a downward pull, or with a top slide already running, the delta
            // goes to the listener and the list receives none of it.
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
        // Always reports the fling as consumed after the child's own fling.
        return true;
    }


    /**
     * @param velocityY 上滑加速度为正直，下端为负值
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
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
                // Half the velocity goes to the layout's own fling; during a top slide nothing is
                // flung, but the fling is still claimed.
                flingTop((int) velocityY / 2);
            }
            return true;
        }

        // Normally returns false so the child list flings itself; returns true only after a sign
        // mismatch.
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
        titleView        = findViewById(R.id.sv_title);
        viewPager        = (ViewPager) findViewById(R.id.sv_view_pager);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring the first child with an UNSPECIFIED height lets the header take its full
        // content height instead of being squeezed into the layout's bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置动态的scrollterView的高度
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        // description 设置scrollterView的撑开后的高度,设置viewPager的高度
        viewPager.getLayoutParams()
                .height = getMeasuredHeight() - tabView.getMeasuredHeight() - DeviceUtils.getTitleBarHeight(getContext());
        //根据滑动多少判断
        topViewHeight = headerView.getMeasuredHeight() - tabView.getMeasuredHeight() - this.titleView.getMeasuredHeight();

        // The reported height is the header plus the pager, which is taller than the screen, and
        // that extra height is what scrolling the layout reveals.
        setMeasuredDimension(getMeasuredWidth(), headerView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }


    public void flingTop(int velocityY) {
        // The fling is bounded to y values from 0 to topViewHeight, and invalidate starts the
        // computeScroll loop that applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topViewHeight);
        invalidate();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void scrollTo(int x, int y) {
        KgmvLog.debug("StickyNavLayout devlog", "scrollTo y:" + y);
        // The listener gets the requested y before clamping, so it can see values below 0 or above
        // topViewHeight.
        if(scrollListener != null){
            scrollListener.onScrolled(x, y);
        }

        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // Skips the scroll when the clamped value matches the current scroll, such as repeated
        // pulls at 0.
        if (y != getScrollY()) {
            lastScrollY = y;
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current y and invalidates again until the fling
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public interface ScrollListener{
        void onTopScroll(int dx);
        void onScrolled(int x, int y);
        void onScrollStopped();
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }
}
