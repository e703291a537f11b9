/*
 * Presents a trim bar for picking a section of a video: a frame with a draggable handle on each
 * side surrounds a transparent window, and the areas outside the frame are shaded. Durations
 * become ticks of scaleDuration seconds. updateLayout turns ticks into pixels, lays the frame out
 * from the tick counts plus the two drag offsets, and places the handle and touch rectangles.
 * Touch drags change leftOffset or rightOffset, clamped so the window never shrinks below its
 * minimum width, and report scroll state to a listener. onDraw composes everything on an offscreen
 * bitmap sized in onMeasure, then copies it to the screen.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class SlideClippingView extends View {

    private static final String TAG = SlideClippingView.class.getName();

    private float outerPadding;//视图两侧边空白
    private float handleWidth;//操作区域滑道的宽度
    private float clipHeight;//可选区域矩形块高度
    private float trackCorner;//滑道的圆角
    private float selectCorner;//可选区域矩形块圆角
    private int viewHeight;//控件高度
    private int viewWidth;//控件宽度
    private float clipWidth;//可选区域矩形块宽度
    private float availableWidth;//可用宽度
    /**
     * Part of availableWidth that the clip does not cover; updateLayout leaves it to the right of
     * the frame.
     */
    private float remainingWidth;
    private float scaleWidth;//每个单位时长占的宽度
    private float minClipWidth;//最小裁剪画面宽度


    private int maxDuration = 60000;//默认视频播放总时长60s,单位--毫秒
    private int startValue = 0;//拖动滚动条的左值,单位--毫秒
    private int endValue = 60000;//拖动滚动条的右值
    /**
     * 0.005 s is 5 ms, so the default 60000 ms maximum spans 60000 / 5 = 12000 ticks.
     */
    private float scaleDuration = 0.005f;//刻度变动的时间步长,单位--秒
    private int scaleCounts;//刻度总数
    /**
     * 5000 ticks of 5 ms each, which is 25 s at the default step.
     */
    private int minScaleCounts = 5000;//最小裁剪刻度数
    private Bitmap handleBitmap;
    private Bitmap clipBitmap;
    private RectF trackRect;//滑道
    private RectF selectRect;//选中的区域
    private RectF leftHandleRect;//左侧可拖动区域
    private RectF rightHandleRect;//右侧可拖动区域
    private RectF leftTouchRect;//左侧触摸区域
    private RectF rightTouchRect;//右侧触摸区域
    private RectF bitmapRect;
    private RectF handleDrawRect;
    private Paint maskPaint;//绘制滑道画笔
    private Paint selectPaint;//绘制选中区域画笔
    private Paint handlePaint;//绘制可拖动区域画笔
    private Paint shadePaint;//绘制裁剪后的阴影
    private Paint progressLinePaint;
    private Paint bitmapPaint;
    private boolean needDrawProgress = true;
    private float progressPosition;
    /**
     * Draws into clipBitmap; it stays null until onMeasure sees a non-zero size, and until then
     * onDraw draws nothing.
     */
    private Canvas offscreenCanvas;

    /**
     * Pixels the left handle has been dragged inward from its starting place; rightOffset does the
     * same from the right. The touch code keeps both at 0 or more.
     */
    private float leftOffset;
    private float rightOffset;
    private float lastTouchX;
    private float lastTouchY;
    private int touchMode = 0;//0--无,1--左侧拖动,2--右侧拖动
    private OnScrollStateChangedListener scrollStateListener = null;
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    public SlideClippingView(Context context) {
        super(context);
        initResources(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    public SlideClippingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initResources(context);
    }

    private void initResources(Context context) {
        handleWidth = DeviceUtils.dpToPx(context, 15f);
        clipHeight = DeviceUtils.dpToPx(context, 40f);
        trackCorner = DeviceUtils.dpToPx(context, 10f);
        selectCorner = DeviceUtils.dpToPx(context, 2.5f);
        outerPadding = DeviceUtils.dpToPx(context, 20f);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setColor(getResources().getColor(R.color.uh));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);

        selectPaint = new Paint();//选中颜色
        selectPaint.setColor(Color.YELLOW);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);

        shadePaint = new Paint();//阴影颜色
        shadePaint.setColor(getResources().getColor(R.color.af));
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setAntiAlias(true);

        progressLinePaint = new Paint();
        progressLinePaint.setStrokeWidth(DeviceUtils.dpToPx(context, 2f));
        progressLinePaint.setColor(Color.parseColor("#FFFF4D77"));


        // SRC_OUT keeps the source only where the destination is transparent, so the track fill
        // drawn over the yellow selection clears that area and paints only the frame around it.
        PorterDuffXfermode pdf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        maskPaint.setXfermode(pdf);

        trackRect = new RectF();
        selectRect = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();

        //视频播放预览框两侧的小滑道
        handlePaint = new Paint();
        handlePaint.setColor(getResources().getColor(R.color.rj));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setAntiAlias(true);

        //可拖动的视图区域
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
        bitmapRect = new RectF();
        bitmapRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
        handleDrawRect = new RectF();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        updateAndRedraw();
    }

    public int getStartValue() {
        return this.startValue;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;

    }

    public int getEndValue() {
        return this.endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public float getScaleDuration() {
        return this.scaleDuration;
    }

    public void setScaleDuration(int scaleDuration) {
        this.scaleDuration = (float) scaleDuration;
        updateAndRedraw();
    }

    public int getScaleCounts() {
        return scaleCounts;
    }

    public void setScaleCounts(int counts) {
        scaleCounts = counts;
        updateAndRedraw();
    }

    /**
     * Converts milliseconds to ticks, so with the default step 30000 ms gives 6000. It does not
     * redraw, so the count takes effect at the next updateLayout.
     */
    public void setVideoDuration(long duration) {
        this.scaleCounts = (int) (duration / (scaleDuration * 1000));
    }

    /**
     * Same milliseconds-to-ticks conversion for the minimum; setMinScaleCounts then clamps
     * negatives to 0 and redraws.
     */
    public void setMinClippingDuration(long duration) {
        this.minScaleCounts = (int) (duration / (scaleDuration * 1000));
        setMinScaleCounts(this.minScaleCounts);
    }

    public int getMinScaleCounts() {
        return minScaleCounts;
    }

    public void setMinScaleCounts(int minScaleCounts) {
        this.minScaleCounts = minScaleCounts;
        if (this.minScaleCounts < 0) {
            this.minScaleCounts = 0;
        }
        updateAndRedraw();
    }

    /**
     * 获取每个刻度占的宽度
     */
    public float getScaleWidth() {
        return scaleWidth;
    }

    /**
     * 获取每秒占多少个象素点
     */
    public float getScaleDurationRatio() {
        // Pixels per second, because each tick is scaleDuration seconds wide; for example 0.0725 /
        // 0.005 = 14.5.
        return scaleWidth / scaleDuration;
    }

    /**
     * 获取当前屏幕左边空白的宽度
     */
    public float getPaddingWidth() {
        return outerPadding + handleWidth;
    }

    private void updateLayout() {
        // Width between the two outer paddings and handle slots. Example: viewWidth 1080,
        // outerPadding 60 and handleWidth 45 give 1080 - 2 * 105 = 870.
        availableWidth = viewWidth - 2 * (outerPadding + handleWidth);
        // Width of one tick: the maximum duration spans the whole available width, so in the
        // example 870 / 12000 = 0.0725 px.
        scaleWidth = availableWidth / (int) (maxDuration / (scaleDuration * 1000));
        // A 6000-tick (30 s) video gives 6000 * 0.0725 = 435 px, capped at availableWidth.
        clipWidth = scaleCounts * scaleWidth;
        if (clipWidth > availableWidth) {
            clipWidth = availableWidth;
        }

        minClipWidth = minScaleCounts * scaleWidth;
        if (minClipWidth > availableWidth) {
            minClipWidth = availableWidth;
        }

        // The minimum wins over the video length, so a clip shorter than the minimum still shows a
        // window of minClipWidth, which is 362.5 px for 5000 ticks.
        if (clipWidth < minClipWidth) {
            clipWidth = minClipWidth;
        }
        remainingWidth = availableWidth - clipWidth;
        // The frame spans the clip plus both handles, anchored at the left padding. In the example
        // it runs from 60 to 1080 - 435 - 60 = 585, then narrows by the drag offsets.
        trackRect.set(outerPadding + leftOffset, 0, viewWidth - remainingWidth - outerPadding - rightOffset, viewHeight);
        // The window sits inside the two handles and is centred vertically at clipHeight.
        selectRect.set(trackRect.left + handleWidth, (viewHeight - clipHeight) / 2.0f, trackRect.right - handleWidth, (viewHeight + clipHeight) / 2.0f);
        leftHandleRect.set(trackRect.left, 0, trackRect.left + handleWidth, viewHeight);
        rightHandleRect.set(trackRect.right - handleWidth, 0, trackRect.right, viewHeight);
        // Touch areas reach 10 px beyond each handle on every side, so a handle can be grabbed
        // slightly outside its drawn area.
        leftTouchRect.set(trackRect.left - 10, -10, trackRect.left + handleWidth + 10, viewHeight + 10);
        rightTouchRect.set(trackRect.right - handleWidth - 10, -10, trackRect.right + 10, viewHeight + 10);
    }

    private void updateAndRedraw() {
        // Before the first measure viewWidth is 0 and there is nothing to lay out; onMeasure calls
        // updateLayout itself.
        if (viewWidth <= 0) {
            return;
        }
        updateLayout();
        invalidate();
    }

    public void setNeedDrawProgress(boolean needDrawProgress) {
        this.needDrawProgress = needDrawProgress;
    }

    public float getStartPosition() {
        if (null != selectRect) {
            // Equals leftOffset in pixels, measured from the start of the available width.
            return selectRect.left - outerPadding - handleWidth;
        } else {
            return 0;
        }
    }

    public float getClippingDuration() {
        if (null != selectRect) {
            // Converts the window width back to seconds: 435 px * 0.005 / 0.0725 = 30 s.
            return (selectRect.right - selectRect.left) * this.scaleDuration / this.scaleWidth;
        } else {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        // Keeps the window no taller than the view.
        if (clipHeight > viewHeight) {
            clipHeight = viewHeight;
        }
        viewWidth = this.getMeasuredWidth();
        updateLayout();
        // The offscreen bitmap is made again whenever the measured size changes; a zero size
        // makes no bitmap.
        if (viewWidth > 0 && viewHeight > 0 && (clipBitmap == null
                || clipBitmap.getWidth() != viewWidth || clipBitmap.getHeight() != viewHeight)) {
            clipBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(clipBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (offscreenCanvas == null) {
            return;
        }
        // Clears the previous frame so that the SRC_OUT step below works on a transparent
        // background.
        offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        offscreenCanvas.drawRoundRect(selectRect, selectCorner, selectCorner, selectPaint);
        // Draws the frame and, through SRC_OUT, cuts the yellow window out of it, so the window
        // ends up transparent.
        offscreenCanvas.drawRoundRect(trackRect, trackCorner, trackCorner, maskPaint);
        // Shades everything to the left and right of the frame, which are the parts trimmed away.
        offscreenCanvas.drawRect(0, 0, trackRect.left, viewHeight, shadePaint);
        offscreenCanvas.drawRect(trackRect.right, 0, viewWidth, viewHeight, shadePaint);
        if (needDrawProgress) {
            float startDrawHeight = (viewHeight - clipHeight) / 2;
            float endDrawHeight = viewHeight - startDrawHeight;
            offscreenCanvas.drawLine(progressPosition, startDrawHeight, progressPosition, endDrawHeight, progressLinePaint);
        }

        // Centres the handle image horizontally and vertically in the left handle slot.
        handleDrawRect.set(leftHandleRect.left + (handleWidth - handleBitmap.getWidth()) / 2.0f,
                (viewHeight - handleBitmap.getHeight()) / 2,
                leftHandleRect.right - (handleWidth - handleBitmap.getWidth()) / 2.0f,
                (viewHeight + handleBitmap.getHeight()) / 2);
        offscreenCanvas.drawBitmap(handleBitmap, null, handleDrawRect, bitmapPaint);
        offscreenCanvas.save();
        // A 180-degree turn about the centre mirrors the image for the right handle. Because x
        // maps to viewWidth - x, the rectangle is given in mirrored coordinates, starting at
        // viewWidth - rightHandleRect.right.
        offscreenCanvas.rotate(180, viewWidth / 2.0f, viewHeight / 2.0f);
        handleDrawRect.set(viewWidth - rightHandleRect.right + (handleWidth - handleBitmap.getWidth()) / 2.0f,
                (viewHeight - handleBitmap.getHeight()) / 2,
                viewWidth - rightHandleRect.right + (handleWidth + handleBitmap.getWidth()) / 2.0f,
                (viewHeight + handleBitmap.getHeight()) / 2);
        offscreenCanvas.drawBitmap(handleBitmap, null, handleDrawRect, bitmapPaint);
        offscreenCanvas.restore();
        // Copies the composed frame to the screen in one pass.
        canvas.drawBitmap(clipBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // The left area is tested first, so where the two touch areas overlap the left
                // handle wins.
                if (leftTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchMode = 1;
                } else if (rightTouchRect.contains(lastTouchX, lastTouchY)) {
                    touchMode = 2;
                } else {
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                if (touchMode == 1) {
                    leftOffset += (x - lastTouchX);
                    // Reduces to clipWidth - rightOffset - minClipWidth, so the window keeps at
                    // least minClipWidth. With 435 and 362.5, the two offsets can share 72.5 px.
                    float maxLength = viewWidth - remainingWidth - 2 * (outerPadding + handleWidth) - rightOffset - minClipWidth;
                    if (leftOffset > maxLength) {
                        leftOffset = maxLength;
                    }
                    if (leftOffset < 0) {
                        leftOffset = 0;
                    }
                } else if (touchMode == 2) {
                    // Dragging to the left grows the right offset, so the sign is reversed.
                    rightOffset += (lastTouchX - x);
                    float maxLength = viewWidth - remainingWidth - 2 * (outerPadding + handleWidth) - leftOffset - minClipWidth;
                    if (rightOffset > maxLength) {
                        rightOffset = maxLength;
                    }
                    if (rightOffset < 0) {
                        rightOffset = 0;
                    }
                }
                // Each move is applied as a delta from the previous event, not from the down
                // point.
                lastTouchX = x;
                updateAndRedraw();
                if (touchMode != 0) {
                    // Reported on every move while a handle is held, not only on the first.
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                }
                return touchMode != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode != 0) {
                    setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
                }
                break;
            default:
                break;
        }
        // Claims the gesture only when a handle was hit; a false result on ACTION_DOWN means
        // Android sends the rest of that gesture elsewhere.
        return touchMode != 0;

    }


    /**
     * Notifies the listener before recording the new state.
     */
    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(state);
        }
        scrollState = state;
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState scrollState);

        enum ScrollState {
            SCROLL_STATE_IDLE,
            SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }
    }


}
