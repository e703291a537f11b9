/*
 * A resizable layout that turns raw touches into gestures (press, single tap, double tap, scroll
 * start, long-press drag and release) and reports them to one TouchListener, which also receives
 * the resize callbacks. onTouchEvent classifies each gesture from the down time, the time since
 * the previous down and the distance moved. Once it detects a long press it sets longPressing, and
 * onInterceptTouchEvent then takes every following event from the children. onLayout separately
 * keeps the bottom padding of two child views at zero or at a resource dimension, depending on the
 * debug setting, unless the layout is marked single-player.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.utils.GlobalSettings;

/**
 * 可以resize的布局，且包含对触屏事件的处理。
 */
public class PlayerResizeLayout extends ResizeLayout {

    public PlayerResizeLayout(Context context) {
        this(context, null);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchParams(context);
    }

    /**
     * Pixel value of a resource dimension, used as the target bottom padding of both padded views
     * when debug is off.
     */
    private int bottomPadding;

    /**
     * System long-press timeout in ms; a MOVE arriving later than this after the down counts as a
     * long press.
     */
    private int longPressTimeout;
    /**
     * Scaled touch slop in px; a MOVE at least this far from the down point on either axis counts
     * as movement.
     */
    private int touchSlop;

    /**
     * 时间间隔小于这个值的连续两次点击，认为是双击事件
     */
    private final int LONG_PRESS_INTERVAL_MS = 200; // end of touch parameter

    /** 初始化touch相关参数 */
    private void initTouchParams(Context context) {
        longPressTimeout = android.view.ViewConfiguration.getLongPressTimeout();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 底部边距（菜单）
        bottomPadding = (int) getResources().getDimension(R.dimen.j1);
    }

    private TouchListener touchListener;

    public void setPlayerTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
        // 因为layout的resize监听事件也带到了这个子类，所以直接在这里赋值就可以了
        setOnResizeListener(touchListener);
    }

    /**
     * Found by id after inflation; either stays null when the inflated content lacks that id, and
     * onLayout checks for that.
     */
    private View firstPaddedView;
    private View secondPaddedView;

    /**
     * When true, onLayout leaves the padding of both views unchanged.
     */
    private boolean singlePlayer;

    public void setSinglePlayer(boolean isSingle) {
        singlePlayer = isSingle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstPaddedView = findViewById(R.id.aqd);
        secondPaddedView = findViewById(R.id.arj);
    }

    /**
     * Only the bottom side is changed; the other three are read when the runnable runs, so a
     * padding change made in between is kept.
     */
    public void setBottomPadding(final View view, final int padding) {

        // setPadding排队到looper以后再调用
        post(new Runnable() {
            @Override
            public void run() {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 剩余高度
        int h = getHeight();

        int w = getWidth();

        // Padding is posted only when it differs from the target, so the layout pass after the
        // posted change finds a match and posts nothing more.
        if (!singlePlayer) {
            if (GlobalSettings.debugEnabled) {
                if (firstPaddedView != null && firstPaddedView.getPaddingBottom() != 0f) {
                    setBottomPadding(firstPaddedView, 0);
                }
                if (secondPaddedView != null && secondPaddedView.getPaddingBottom() != 0f) {
                    setBottomPadding(secondPaddedView, 0);
                }
            } else {
                if (firstPaddedView != null && firstPaddedView.getPaddingBottom() != this.bottomPadding) {
                    setBottomPadding(firstPaddedView, this.bottomPadding);
                }
                if (secondPaddedView != null && secondPaddedView.getPaddingBottom() != this.bottomPadding) {
                    setBottomPadding(secondPaddedView, this.bottomPadding);
                }

            }
        }

        super.onLayout(changed, l, t, r, b);

    }

    /**
     * While a long press is active, every event reaching this layout is intercepted and returned
     * true, taking it from the children, and its coordinates go to onLongPressMove; otherwise the
     * default interception applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 特殊处理:画面上拖拽情况，直接拦截事件传递到层级下方
        if (this.longPressing) {
            if (touchListener != null) {
                float x = event.getX();
                float y = event.getY();

                this.requestDisallowInterceptTouchEvent(false);
                touchListener.onLongPressMove(x, y);
            }

            // 不执行super方法，直接消耗所有moveEvent
            return true;

        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    private long lastDownTime = 0;

    /**
     * Set when onTouchEvent detects a long press and cleared on the next DOWN or UP; it switches
     * onInterceptTouchEvent into drag mode.
     */
    private boolean longPressing = false;
    /**
     * One of the MODE_ values; the first MOVE that passes the slop or the timeout fixes it, and
     * later MOVEs of the same gesture report nothing until UP or CANCEL resets it.
     */
    private int touchMode;

    private float downX;
    private float downY;

    // ------双击-------
    /** 上一次按下的时刻 */
    private long lastTapTime = 0;
    /** 双击后，整个事件处理过程中不应该继续 */
    private boolean gestureConsumed;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;

            longPressing = false;
            lastDownTime = System.currentTimeMillis();

            // 距离上次点击的间隔
            long interval = lastDownTime - lastTapTime;

            lastTapTime = lastDownTime; // 记录本次时间为最近点击时间，供记录双击

            // A double tap returns before touchMode is reset and before onPressDown, so the
            // listener sees no press for the second down; gestureConsumed then suppresses the
            // single tap at UP.
            if (interval < LONG_PRESS_INTERVAL_MS && touchListener != null) {
                // 非移动状态，尝试取最近的动作进行双击检测
                touchListener.onDoubleTapDown(x, y);
                gestureConsumed = true;
                return true;
            }

            touchMode = MODE_UNKNOWN;

            if (touchListener != null) {
                touchListener.onPressDown(x, y);
            }

            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean longPress = System.currentTimeMillis() - lastDownTime > longPressTimeout;
            // Distance is the larger axis offset: with slop 16, moving from (100,100) to (110,120)
            // gives max(10,20)=20, which counts as moved.
            boolean moved = Math.max(Math.abs(downX - x), Math.abs(downY - y)) >= touchSlop;

            // 同时满足longPress和move的情况，判断为longPress动作
            if (!longPress && moved && touchMode == MODE_UNKNOWN) {
                // 移动超出范围，且非长按动作
                touchMode = MODE_MOVE; // 标志为移动动作
                gestureConsumed = true; // 设置移动动作后不触发双击事件

                // Scrolling lets ancestors intercept again, while the long-press branch below
                // forbids it so the drag stays with this layout.
                this.requestDisallowInterceptTouchEvent(false);

                if (touchListener != null) {
                    touchListener.onScrollStart(x, y);
                }

            } else if (longPress && touchMode == MODE_UNKNOWN) {
                // 某一次的行为是长按
                touchMode = MODE_LONG_PRESS;

                longPressing = true;
                this.requestDisallowInterceptTouchEvent(true);

                if (touchListener != null) {
                    touchListener.onLongPressMove(x, y);
                }
            }

        } else if (action == MotionEvent.ACTION_UP) {
            touchMode = MODE_UNKNOWN;
            longPressing = false;

            if (touchListener != null) {
                touchListener.onTouchRelease();
            }

            // After a double tap or a scroll start the UP returns false and skips the single tap;
            // the flag is cleared only here.
            if (gestureConsumed) {
                gestureConsumed = false;
                return false;
            }

            // A single tap needs the UP within the long-press timeout of the down.
            if (System.currentTimeMillis() - lastDownTime <= ViewConfiguration.getLongPressTimeout()) {
                if (touchListener != null) {
                    touchListener.onSingleTap(x, y);
                }
            }

            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            touchMode = MODE_UNKNOWN;
            this.requestDisallowInterceptTouchEvent(false);

            if (touchListener != null) {
                touchListener.onTouchRelease();
            }
        }

        return false;
    }

    private static final int MODE_UNKNOWN = 0;
    private static final int MODE_MOVE = 2;
    private static final int MODE_LONG_PRESS = 1;

    public interface TouchListener extends OnResizeListener {
        public void onSingleTap(float x, float y);

        public void onDoubleTapDown(float x, float y);

        public void onPressDown(float x, float y);

        public void onScrollStart(float x, float y);

        public void onTouchRelease();

        public void onLongPressMove(float x, float y);
    }
}
