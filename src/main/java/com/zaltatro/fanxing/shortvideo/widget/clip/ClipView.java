/*
 * Draws a horizontal clipping bar and turns touches into a selected time range. A dimmed frame
 * with two bitmap handles sits over a row of tick lines. computeLayout derives all geometry from
 * the view width, maxDuration, scaleDuration, scaleCounts and minScaleCounts. Dragging a handle
 * changes leftOffset or rightOffset. Dragging inside the window scrolls the ticks through the
 * GestureDetector and Scroller, which both end in updateView. Callers set the video duration
 * before startMs, then read the range back through getStartPosition and getClippingDuration.
 */
package com.zaltatro.fanxing.shortvideo.widget.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * 裁剪View
 */
public class ClipView extends View {
    private static final String TAG = ClipView.class.getName();

    /**
     * Called from onTouchEvent with 1 on every move event while a handle or the window is held, so
     * it repeats rather than firing once per change, and with 0 on up or cancel.
     */
    public interface OnScrollStateChangedListener {
        /**
         * @param state 0: idle, 1: dragging
         */
        void onScrollStateChanged(int state);
    }

    private GestureDetector gestureDetector;
    private Scroller scroller;
    private float lastTouchX;
    private float lastTouchY;

    private float handleWidth;
    private float horizontalPadding;
    private float scaleGap;
    private float innerHeight;

    private int maxDuration = 60000;// 最大视频时长，单位ms，默认60s
    private int startValue = 0; // 滑动条起始值
    private int endValue = maxDuration;// 滑动条终止值
    private float blankWidth; // 空白区域的总宽度
    private float maxInnerRectWidth; // 滑动条中间区域的最大宽度
    private float minInnerRectWidth; // 滑动条中间区域的最小宽度
    private float visibleWidth;

    private float scaleDuration = 0.001f; // 两条刻度之间代表的时间，除以1000的结果，单位ms
    private float scaleWidth;// 刻度线条的宽度
    private int scaleCounts;// 总共有几个刻度，单位毫秒，刻度数 = 以ms为单位的值 / scaleDuration
    private int minScaleCounts = 5000;// 最少有几个刻度，传入的值单位是ms
    private float scaleLineRadius;
    private float lineWidth;
    private float bigLineHeight;
    private RectF scaleRect;

    private int viewWidth;
    private int viewHeight;

    private int innerColor;
    private int normalColor;
    private int progressColor;

    private RectF outerRect; // 外框
    private RectF innerRect; // 中间选择区域
    private RectF leftHandleRect;
    private RectF rightHandleRect;
    private RectF leftTouchRect;
    private RectF rightTouchRect;
    private RectF bitmapRect;
    private float outerRadius;
    private float innerRadius;
    private Paint paint;

    private boolean needDrawProgress;
    private float progress;// 进度条 0-100
    private float progressX;
    /**
     * Pixels the tick row is scrolled left; updateView keeps it between 0 and getMaxScaleWidth()
     * minus visibleWidth.
     */
    private float scrollOffset;

    /**
     * Pixels the right and left handles have moved inward from the ends of the visible range;
     * computeLayout subtracts them when it places outerRect.
     */
    private float rightOffset;
    private float leftOffset;

    private int videoDuration;// 视频时长，单位毫秒
    private boolean enableBoardClip; // 是否使能滑动条两边的裁剪线

    private Bitmap handleBitmap;
    // track the touch mode when touch events happened
    private static final int TOUCH_NONE = 0X00; // DO NOTHING
    private static final int TOUCH_LEFT = 0X01; // MOVE LEFT HANDLE
    private static final int TOUCH_RIGHT = 0X02; // MOVE RIGHT HANDLE
    private static final int TOUCH_SCROLL = 0X03; // MOVE WHOLE
    /**
     * Chosen on ACTION_DOWN and kept until the next down, so every move and up event in one
     * gesture goes to the same target.
     */
    private int touchMode = TOUCH_NONE;

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    private OnScrollStateChangedListener scrollStateListener = null;
    private int scrollState = SCROLL_STATE_IDLE;

    public ClipView(Context context) {
        super(context);
        init(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sizes are converted from dp once here, but the 10 px margin on the touch rects in
     * computeLayout is in raw pixels.
     */
    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        handleWidth = DeviceUtils.dpToPx(context, 15f);
        scaleGap = DeviceUtils.dpToPx(context, 7.5f);
        lineWidth = DeviceUtils.dpToPx(context, 2f);
        bigLineHeight = DeviceUtils.dpToPx(context, 23f);
        scaleLineRadius = DeviceUtils.dpToPx(context, 2f);
        innerHeight = DeviceUtils.dpToPx(context, 35f);

        outerRadius = DeviceUtils.dpToPx(context, 2.5f);
        innerRadius = DeviceUtils.dpToPx(context, 4f);
        horizontalPadding = DeviceUtils.dpToPx(context, 15f);

        paint = new Paint();
        paint.setAntiAlias(true);

        innerColor = getResources().getColor(R.color.sa);
        normalColor = getResources().getColor(R.color.c_);
        progressColor = Color.parseColor("#FFFF4D77");

        outerRect = new RectF();
        innerRect = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
        bitmapRect = new RectF();
        enableBoardClip = true;
    }

    public void setEnableBoardClip(boolean enable) {
        enableBoardClip = enable;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * These setters relayout at once through refresh, which does nothing until the view has been
     * measured.
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        refresh();
    }

    public int getNormalColor() {
        return normalColor;
    }

    /**
     * Takes a color resource id and stores the resolved color, so the getter returns a color
     * value, not the id.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = getResources().getColor(normalColor);
    }

    public int getStartValue() {
        return startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public float getScaleDuration() {
        return scaleDuration;
    }

    public void setScaleDuration(int scaleDuration) {
        this.scaleDuration = scaleDuration;
        refresh();
    }

    public int getScaleCounts() {
        return scaleCounts;
    }

    public void setScaleCounts(int counts) {
        this.scaleCounts = counts;
        refresh();
    }

    /**
     * Converts milliseconds to scale counts; with the default scaleDuration of 0.001, one scale is
     * 1 ms, so 30000 ms gives 30000 scales. It does not relayout, so a refresh or measure must
     * follow before the bar shows the new length.
     */
    public void setVideoDuration(long duration) {
        videoDuration = (int) duration;
        scaleCounts = (int) (duration / (scaleDuration * 1000));
    }

    /**
     * Uses the same ms-to-scale conversion as setVideoDuration; 5000 ms becomes 5000 scales with
     * the defaults.
     */
    public void setMinClippingDuration(long duration) {
        int minClipDuration = (int) (duration / (scaleDuration * 1000));
        setMinScaleCounts(minClipDuration);
    }

    public int getMinScaleCounts() {
        return minScaleCounts;
    }

    public void setMinScaleCounts(int minScaleCounts) {
        this.minScaleCounts = minScaleCounts;
        if (minScaleCounts < 0) {
            this.minScaleCounts = 0;
        }
        refresh();
    }

    public float getScaleWidth() {
        return scaleWidth;
    }

    /**
     * Pixels per scaleDuration unit; with the numbers traced in computeLayout it is 0.015 / 0.001
     * = 15.
     */
    public float getScaleDurationRatio() {
        return scaleWidth / scaleDuration;
    }

    /**
     * Distance from the view edge to the left edge of the innerRect when leftOffset is 0.
     */
    public float getPaddingWidth() {
        return horizontalPadding + handleWidth;
    }

    /**
     * Example: a 1080 px view with 45 px padding and 45 px handles gives maxInnerRectWidth 900.
     * With maxDuration 60000 and 1 ms scales, scaleWidth is 0.015. A 30000 ms video gives
     * visibleWidth 450, the default 5000 minimum gives 75, and blankWidth is 450. The order
     * matters: the visible width is capped at the maximum before it is raised to the minimum.
     */
    private void computeLayout() {
        maxInnerRectWidth = viewWidth - 2 * (horizontalPadding + handleWidth);
        scaleWidth = maxInnerRectWidth / (int) (maxDuration / (scaleDuration * 1000));
        visibleWidth = scaleCounts * scaleWidth;
        if (visibleWidth > maxInnerRectWidth) {
            visibleWidth = maxInnerRectWidth;
        }
        minInnerRectWidth = minScaleCounts * scaleWidth;
        if (minInnerRectWidth > maxInnerRectWidth) {
            minInnerRectWidth = maxInnerRectWidth;
        }
        if (visibleWidth < minInnerRectWidth) {
            visibleWidth = minInnerRectWidth;
        }
        blankWidth = maxInnerRectWidth - visibleWidth;
        // The frame spans only the visible part of the track, 45 to 585 px in the example, and
        // each handle offset pulls its edge inward.
        outerRect.set(leftOffset + horizontalPadding, 0f,
                viewWidth - blankWidth - horizontalPadding - rightOffset, viewHeight);
        innerRect.set(outerRect.left + handleWidth, (viewHeight - innerHeight) / 2,
                outerRect.right - handleWidth, (viewHeight + innerHeight) / 2);
        leftHandleRect.set(outerRect.left, 0f, outerRect.left + handleWidth, viewHeight);
        rightHandleRect.set(outerRect.right - handleWidth, 0f, outerRect.right, viewHeight);
        // The touch areas reach 10 px past each handle in every direction so a thin handle is
        // easier to grab.
        leftTouchRect.set(outerRect.left - 10, -10, outerRect.left + handleWidth + 10, viewHeight + 10);
        rightTouchRect.set(outerRect.right - handleWidth - 10, -10, outerRect.right + 10, viewHeight + 10);
        updateProgressX(progress);
    }

    /**
     * Before the first measure viewWidth is 0 and the layout would be meaningless; onMeasure runs
     * computeLayout itself.
     */
    private void refresh() {
        if (viewWidth <= 0) {
            return;
        }
        computeLayout();
        invalidate();
    }

    public void setNeedDrawProgress(boolean needDrawProgress) {
        this.needDrawProgress = needDrawProgress;
    }

    public void setProgress(float progress) {
        if (progress < 0f) {
            progress = 0f;
        }
        if (progress > 100f) {
            progress = 100f;
        }
        this.progress = progress;
        refresh();
    }

    /**
     * Places the progress line from innerRect's left edge plus innerRect's width times the stored
     * progress.
     */
    private void updateProgressX(float progress) {
        float innerWidth = innerRect.right - innerRect.left;
        progressX = innerRect.left + innerWidth * progress;
    }

    /**
     * Converts a time into a scroll offset in proportion to the video; with a 450 px scale and a
     * 30000 ms video, 10000 ms gives 150 px. The zero-duration startScroll is applied on the next
     * computeScroll, which passes the value through updateView's clamp.
     */
    public void setStartMs(int ms) {
        if (ms < 0) {
            return;
        }
        float scrollWidth = getMaxScaleWidth();
        if (scrollWidth > 0) {
            float startX = scrollWidth / videoDuration * ms;
            FxLog.debug(TAG, "setStartMs: scrollX=" + startX);
            scroller.startScroll(0, 0, Math.round(startX), 0, 0);
            refresh();
        }
    }

    /**
     * Equals leftOffset plus scrollOffset, the selection start in pixels along the full tick row;
     * divide by scaleWidth to get scales.
     */
    public float getStartPosition() {
        if (innerRect != null) {
            return innerRect.left - horizontalPadding - handleWidth + scrollOffset;
        }
        return 0f;
    }

    /**
     * Converts the window width to scales and multiplies by scaleDuration; a 450 px window at
     * 0.015 px per scale gives 30000 × 0.001 = 30.
     */
    public float getClippingDuration() {
        if (innerRect != null) {
            float showWidth = innerRect.right - innerRect.left;
            return showWidth * scaleDuration / scaleWidth;
        }
        return 0f;
    }

    /**
     * innerHeight is capped so the selection band never exceeds a short view, then the layout is
     * rebuilt for the new size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        if (innerHeight > viewHeight) {
            innerHeight = viewHeight;
        }
        viewWidth = getMeasuredWidth();
        computeLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        resetPaint();
        drawScaleLines(canvas);

        // outer area
        setPaintColor(innerColor);
        canvas.save();
        // Height of the gap above and below the selection band; the progress line below spans only
        // the band between these gaps.
        float vSpace = (viewHeight - innerHeight) / 2;
        // A negative inset grows the rect vertically by vSpace / 2 on each side. The rect is
        // shrunk back once the frame and the window's border are drawn.
        innerRect.inset(0f, -vSpace / 2);
        // Cutting the grown window out of the frame leaves a filled border with a see-through
        // middle.
        canvas.clipRect(innerRect, Region.Op.DIFFERENCE);
        canvas.drawRoundRect(outerRect, outerRadius, outerRadius, paint);
        canvas.restore();

        // inner area
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.save();
        // Clipping to the window keeps only the inner half of each centered stroke, so the outline
        // stays inside the frame's hole.
        canvas.clipRect(innerRect);
        canvas.drawRect(innerRect, paint);
        canvas.drawRoundRect(innerRect, innerRadius, innerRadius, paint);
        canvas.restore();
        innerRect.inset(0f, vSpace / 2);

        // draw progress line.
        resetPaint();
        if (needDrawProgress) {
            paint.setColor(progressColor);
            paint.setStrokeWidth(lineWidth);
            canvas.drawLine(progressX, vSpace, progressX, viewHeight - vSpace, paint);
        }

        // draw handles.
        resetPaint();
        canvas.save();
        // Centers the bitmap inside the left handle, with equal margins of (handleWidth - bitmap
        // width) / 2 on each side.
        bitmapRect.set(leftHandleRect.left + (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight - handleBitmap.getHeight()) / 2,
                leftHandleRect.right - (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight + handleBitmap.getHeight()) / 2);
        canvas.clipRect(bitmapRect);
        canvas.drawBitmap(handleBitmap, null, bitmapRect, paint);
        canvas.restore();

        canvas.save();
        // Rotating 180 degrees around the view center maps x to viewWidth - x, so the rect below
        // is the right handle's mirror image and the same bitmap appears flipped at the right
        // edge.
        canvas.rotate(180, viewWidth / 2f, viewHeight / 2f);
        bitmapRect.set(viewWidth - rightHandleRect.right + (handleWidth - handleBitmap.getWidth()) / 2,
                (viewHeight - handleBitmap.getHeight()) / 2,
                viewWidth - rightHandleRect.right + (handleWidth + handleBitmap.getWidth()) / 2,
                (viewHeight + handleBitmap.getHeight()) / 2);
        canvas.clipRect(bitmapRect);
        canvas.drawBitmap(handleBitmap, null, bitmapRect, paint);
        canvas.restore();
    }

    /**
     * 点击手势
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Handles are tested before the window, so a touch where an enlarged handle area
                // overlaps the window moves the handle.
                if (leftTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchMode = TOUCH_LEFT;
                } else if (rightTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchMode = TOUCH_RIGHT;
                } else if (innerRect.contains(lastTouchX, lastTouchY)) {
                    touchMode = TOUCH_SCROLL;
                    gestureDetector.onTouchEvent(event);
                } else {
                    touchMode = TOUCH_NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                if (touchMode == TOUCH_LEFT && enableBoardClip) {
                    leftOffset += (x - lastTouchX);
                    // This bound reduces to visibleWidth - rightOffset - minInnerRectWidth, which
                    // keeps the window at least the minimum width; with 450, 0 and 75 the left
                    // offset stops at 375. A negative bound is overridden by the 0 check.
                    float maxLeftOffset = viewWidth - blankWidth - 2 * (horizontalPadding + handleWidth)
                            - rightOffset - minInnerRectWidth;
                    if (leftOffset > maxLeftOffset) {
                        leftOffset = maxLeftOffset;
                    }
                    if (leftOffset < 0) {
                        leftOffset = 0;
                    }
                } else if (touchMode == TOUCH_RIGHT && enableBoardClip) {
                    rightOffset += (lastTouchX - x);
                    float maxRightOffset = viewWidth - blankWidth - 2 * (horizontalPadding + handleWidth)
                            - leftOffset - minInnerRectWidth;
                    if (rightOffset > maxRightOffset) {
                        rightOffset = maxRightOffset;
                    }
                    if (rightOffset < 0) {
                        rightOffset = 0;
                    }
                } else if (touchMode == TOUCH_SCROLL) {
                    // In scroll mode the move only feeds the detector, whose onScroll updates
                    // scrollOffset; handle modes change offsets directly.
                    gestureDetector.onTouchEvent(event);

                }
                lastTouchX = x;
                refresh();
                // Reports dragging on every move, even when a handle move was fully clamped.
                if (touchMode != TOUCH_NONE) {
                    setCurrentScrollState(SCROLL_STATE_DRAGGING);
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_SCROLL) {
                    gestureDetector.onTouchEvent(event);
                }
                if (touchMode != TOUCH_NONE) {
                    setCurrentScrollState(SCROLL_STATE_IDLE);
                }
            // UP and CANCEL fall through into default, which only breaks.
            default:
                break;
        }
        // Claiming the stream only when something was hit lets touches on empty areas go to parent
        // views.
        return touchMode != TOUCH_NONE;
    }

    /**
     * The listener is called before the field is updated, and it is called even when the state is
     * unchanged.
     */
    private void setCurrentScrollState(int state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }

    /**
     * 定义滑动监听事件
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is positive when the finger moves left, so moving left scrolls later parts
            // of the row into the window.
            updateView(scrollOffset + distanceX, 1);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated to match the scroll direction and divided by 1.5 to shorten
            // flings. The upper bound is the full row length; updateView trims it to the real
            // limit each frame.
            scroller.fling((int) scrollOffset, 0, (int) (-velocityX / 1.5), 0, 0,
                    (int) (scaleCounts * scaleWidth), 0, 0);
            return true;
        }
    };

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    @Override
    public void computeScroll() {
        // Feeds each fling or jump position into updateView until the Scroller reports it has
        // finished.
        if (scroller.computeScrollOffset()) {
            updateView(scroller.getCurrX(), 2);
        }
    }

    /**
     * Both method codes only store the offset; any other code keeps the current offset and just
     * reclamps it. Example: a 120000 ms video gives a 1800 px row and a 900 px visible width, so
     * offsets are held in 0 to 900.
     */
    public void updateView(float scrollX, int method) {
        switch (method) {
            case 1:
                // gesture
                scrollOffset = scrollX;
                break;
            case 2:
                // scroll
                scrollOffset = scrollX;
                break;
            default:
                break;
        }
        float maxScaleWidth = getMaxScaleWidth();
        FxLog.debug(TAG, "updateView: mCenterMove=" + scrollOffset + ",maxScaleWidth=" + maxScaleWidth + ",mMaxInnerRectWidth=" + maxInnerRectWidth);
        // the upper bound is applied first, so the lower bound of 0 wins when the range is negative
        float offset = scrollOffset;
        if (offset > maxScaleWidth - visibleWidth) {
            scrollOffset = maxScaleWidth - visibleWidth;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        invalidate();
    }

    /**
     * Ticks start at the window's left edge shifted back by scrollOffset and are spaced by the
     * fixed scaleGap. That spacing is not tied to scaleWidth, so a tick does not stand for a fixed
     * number of milliseconds.
     */
    private void drawScaleLines(Canvas canvas) {
        float startX = horizontalPadding + handleWidth - scrollOffset;
        float bigLineH2 = bigLineHeight / 2;
        int lineColor = innerColor;
        int normalColor = this.normalColor;
        if (scaleRect == null) {
            scaleRect = new RectF();
        }
        canvas.save();
        // One extra tick closes the row; with a 450 px row and a 22.5 px gap, 20 gaps give 21
        // ticks.
        for (int i = 0; i < getLineCount() + 1; i++) {
            // x is the left position of the line
            float x = startX + i * scaleGap;
            float t = 0f, h; // top position and length of line.
            // Heights repeat every seven ticks; with a 23 px big line, ticks 0 and 6 are 11.5, 1
            // and 4 are 17.25, 2 is 23, and 3 and 5 are 20.125. Each tick is centered vertically.
            switch (i % 7) {
                case 0:
                default:
                    h = bigLineH2;
                    break;
                case 1:
                case 4:
                    h = bigLineHeight - bigLineH2 / 2;
                    break;
                case 3:
                case 5:
                    h = bigLineHeight - bigLineH2 / 4;
                    break;
                case 2:
                    h = bigLineHeight;
                    break;
            }
            t = (viewHeight - h) / 2;
            scaleRect.set(x, t, x + lineWidth, t + h);
            // Only ticks lying wholly inside the selection window take the highlight color; ticks
            // cut by its edge use the normal color.
            boolean isInside = innerRect.contains(scaleRect);
            FxLog.debug(TAG, "drawLines: mInnerRect inside=" + isInside);
            paint.setColor(isInside ? lineColor : normalColor);
            canvas.drawRoundRect(scaleRect, scaleLineRadius, scaleLineRadius, paint);
        }
        canvas.restore();

    }

    private void setPaintColor(int color) {
        resetPaint();
        paint.setColor(color);
    }

    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public float getMaxScaleWidth() {
        return scaleCounts * scaleWidth;
    }

    /**
     * Integer division drops any partial gap at the end of the row.
     */
    public int getLineCount() {
        return (int) (getMaxScaleWidth() / scaleGap);
    }
}
