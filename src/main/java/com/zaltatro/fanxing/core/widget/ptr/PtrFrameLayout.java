package com.zaltatro.fanxing.core.widget.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.widget.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: a header view above one content view. Pulling the content down
 * (while the PtrHandler allows it) moves both; releasing past the refresh offset starts a refresh,
 * which lasts until refreshComplete.
 */
public class PtrFrameLayout extends ViewGroup {
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<PtrUIHandler>();
    private final PtrIndicator indicator = new PtrIndicator();
    private float resistance = 1.7f;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean horizontalMoving;
    private ValueAnimator scroller;
    private float posFraction;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null) {
            findContent();
        }
    }

    private void findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                return;
            }
        }
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        findContent();
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        return contentView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            indicator.setHeaderHeight(headerView.getMeasuredHeight());
        }
        if (contentView != null) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = contentView.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.getCurrentPosY();
        int left = getPaddingLeft();
        if (headerView != null) {
            headerView.layout(left, offset - headerView.getMeasuredHeight(),
                    left + headerView.getMeasuredWidth(), offset);
        }
        if (contentView != null) {
            contentView.layout(left, offset + getPaddingTop(), left + contentView.getMeasuredWidth(),
                    offset + getPaddingTop() + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                horizontalMoving = false;
                if (scroller != null) {
                    scroller.cancel();
                }
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!dragging) {
                    float moveX = Math.abs(ev.getX() - downX);
                    if (disableWhenHorizontalMove && moveX > touchSlop && moveX > Math.abs(ev.getY() - downY)) {
                        horizontalMoving = true;
                    }
                    if (horizontalMoving) {
                        return super.dispatchTouchEvent(ev);
                    }
                    boolean pullDown = ev.getY() - downY > touchSlop;
                    if ((pullDown && (ptrHandler == null || ptrHandler.checkCanDoRefresh(this, contentView, headerView)))
                            || (indicator.getCurrentPosY() > 0 && Math.abs(ev.getY() - downY) > touchSlop)) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    movePos(dy / resistance, true);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                if (!indicator.isInStartPosition()) {
                    onRelease();
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void movePos(float delta, boolean underTouch) {
        float target = indicator.getCurrentPosY() + delta + posFraction;
        int pos = (int) target;
        posFraction = target - pos;
        setPos(pos, underTouch);
    }

    private void setPos(int pos, boolean underTouch) {
        int current = indicator.getCurrentPosY();
        indicator.setCurrentPos(pos);
        int change = indicator.getCurrentPosY() - current;
        if (change == 0) {
            return;
        }
        if (status == PTR_STATUS_INIT && indicator.getCurrentPosY() > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIRefreshPrepare(this);
            }
        }
        headerView.offsetTopAndBottom(change);
        contentView.offsetTopAndBottom(change);
        invalidate();
        for (PtrUIHandler h : uiHandlers) {
            h.onUIPositionChange(this, underTouch, status, indicator);
        }
        if (indicator.isInStartPosition() && status != PTR_STATUS_LOADING) {
            reset();
        }
    }

    private void onRelease() {
        if (status == PTR_STATUS_PREPARE && indicator.isOverOffsetToRefresh()) {
            startRefresh();
        }
        if (status == PTR_STATUS_LOADING && keepHeaderWhenRefresh) {
            scrollTo(indicator.getHeaderHeight());
        } else {
            scrollTo(0);
        }
    }

    private void startRefresh() {
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void autoRefresh() {
        if (status != PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshPrepare(this);
        }
        startRefresh();
        scrollTo(keepHeaderWhenRefresh ? indicator.getHeaderHeight() : 0);
    }

    /**
     * Ends the running refresh and moves the header back out of sight.
     */
    public void refreshComplete() {
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshComplete(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshComplete();
        }
        if (indicator.isInStartPosition()) {
            reset();
        } else if (!dragging) {
            scrollTo(0);
        }
    }

    private void reset() {
        if (status == PTR_STATUS_INIT) {
            return;
        }
        status = PTR_STATUS_INIT;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIReset(this);
        }
    }

    private void scrollTo(int target) {
        if (scroller != null) {
            scroller.cancel();
        }
        scroller = ValueAnimator.ofInt(indicator.getCurrentPosY(), target);
        scroller.setDuration(200);
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPos((Integer) animation.getAnimatedValue(), false);
            }
        });
        scroller.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scroller = null;
            }
        });
        scroller.start();
    }
}
