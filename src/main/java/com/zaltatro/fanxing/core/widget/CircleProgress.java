/*
 * Draws progress on an oval, as filled pie slices or stroked arcs, with a secondary progress
 * beneath the main one and an optional track. Values from XML and from setters go into the inner
 * DrawState, which owns the three paints and the two bounding rectangles. onSizeChanged has
 * DrawState compute the rectangles, and onDraw turns progress and subProgress, both kept between 0
 * and max, into sweep angles from a start at the top. animateTo goes through ProgressAnimator,
 * which scales a percentage to max and applies it at once through setProgress.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.shortvideoapp.R;

/**
 * 圆形进度条
 */
public class CircleProgress extends View {
    /**
     * 动画时间
     */
    private int animationTime;
    /**
     * 图片样式
     */
    private Drawable backgroundDrawable;
    /**
     * 圆心
     */
    private int centerX = 0, centerY = 0;
    /**
     * 绘制状态
     */
    private DrawState drawState;


    private float animatedProgress = 0F;
    private int progress, subProgress, max;
    /**
     * When set, every arc sweeps counterclockwise from the start angle.
     */
    private boolean antiClockwise;
    private ProgressAnimator animator;


    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read by their index in the FxCircleProgressBar array; init has already
        // set the defaults that apply when an attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FxCircleProgressBar);
        max = array.getInt(0, 100);
        progress = array.getInt(1, 0);
        subProgress = array.getInt(2, 0);
        boolean fill = array.getBoolean(5, true);
        int stroke = (int) array.getDimension(9, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics()));
        drawState.setFill(fill);
        // Stroke width and track colour apply only to the outline style, and the track colour is
        // used only when attribute 4 is true.
        if (!fill) {
            if (array.getBoolean(4, false)) {
                int shadowColor = array.getColor(3, 0xffffcc00);
                drawState.setTrackColor(shadowColor);
            }
            drawState.setStrokeWidth(stroke);
        }
        int color = array.getColor(6, 0xffffcc00);
        drawState.setColor(color);
        // A secondary colour is read only when the main colour is given in XML; otherwise subPaint
        // keeps the DrawState default.
        if (array.hasValue(6)) {
            int subColor = array.getColor(8, 0xffffcc00);
            drawState.setSecondaryColor(subColor);
        }
        // An inset of 0 makes setBounds use the view's padding instead.
        int inset = (int) array.getDimension(7, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, getResources().getDisplayMetrics()));
        drawState.inset = inset;

        array.recycle();
    }

    public int getAnimationTime() {
        return animationTime;
    }

    public void setAnimationTime(int animationTime) {
        this.animationTime = animationTime;
    }


    private void init() {
        drawState = new DrawState();
        animator = new ProgressAnimator();
        max = 100;
        progress = 0;
        subProgress = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec),
                height = MeasureSpec.getSize(heightMeasureSpec);

        // When a background is set, its minimum size replaces the sizes from the measure specs.
        backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            width = backgroundDrawable.getMinimumWidth();
            height = backgroundDrawable.getMinimumHeight();
        }

        centerX = width / 2;
        centerY = height / 2;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(width, heightMeasureSpec));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the inset and padding read at this point, so they update only when the
        // size changes.
        drawState.setBounds(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweep angles: subProgress 25 of max 100 gives 90 degrees.
        float marker = ((float) subProgress) / max * 360F;
        float progressMarker = ((float) progress) / max * 360F;

        if (drawState.hasTrack) {
            // With a track colour the whole ring is drawn on innerBounds.
            canvas.drawArc(drawState.innerBounds, 0, 360, drawState.hasTrack, drawState.trackPaint);
        } else {
            // The track covers what progress leaves: with progress 25 of 100 drawn clockwise, it
            // starts at -90 + 90 = 0 and sweeps 270; drawn anticlockwise, it starts at -180 and
            // sweeps -270.
            canvas.drawArc(drawState.arcBounds, (antiClockwise ? -progressMarker : progressMarker) + drawState.startAngle, antiClockwise ? progressMarker - 360 : 360 - progressMarker, drawState.fill, drawState.trackPaint);
            canvas.drawArc(drawState.arcBounds, drawState.startAngle, antiClockwise ? -marker : marker, drawState.fill, drawState.subPaint);
        }
        // Drawn last so the main arc covers the secondary and track arcs where they overlap.
        canvas.drawArc(drawState.arcBounds, drawState.startAngle, antiClockwise ? -progressMarker : progressMarker, drawState.fill, drawState.progressPaint);

    }

    public int getMax() {
        return max;
    }

    /**
     * Does not invalidate, so the new direction applies from the next draw.
     */
    public void setAntiClockwise(boolean flag) {
        antiClockwise = flag;
    }

    public void setProgress(int progress) {
        // Clamps to the range 0..max, so -5 becomes 0 and 150 with max 100 becomes 100.
        this.progress = progress;
        if (progress < 0)
            this.progress = 0;
        if (this.progress > max)
            this.progress = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setSubProgress(int subProgress) {
        this.subProgress = subProgress;
        if (subProgress < 0)
            this.subProgress = 0;
        if (this.subProgress > max)
            this.subProgress = max;
        invalidate();
    }

    public int getSubProgress() {
        return subProgress;
    }

    /**
     * Has no effect when the animator's enabled flag is false.
     */
    public void animateTo(int progress) {
        animator.updateProgress(progress);
    }

    public void setProgressColor(int color) {
        drawState.setColor(color);
        invalidate();
    }

    class ProgressAnimator {
        public int limit = 0, defaultPercent = 50;
        public float currentProgress = 0.0F;
        public boolean enabled = true;

        /**
         * Synchronized on the animator, so concurrent calls don't interleave their writes to
         * currentProgress.
         */
        public synchronized void updateProgress(int progress) {
            if (!enabled)
                return;
            // Integer arithmetic: max 100 and progress 37 give 37, while max 10 and progress 37
            // give 3.
            currentProgress = max * progress / 100;
            // setProgress clamps the scaled value, so 150 percent with max 100 becomes 100.
            setProgress((int) currentProgress);
        }
    }

    class DrawState {
        /**
         * A startAngle of -90 puts the start at the top, because Canvas measures angles clockwise
         * from the positive x axis.
         */
        public int fillColor, inset, strokeWidth, startAngle;
        public boolean fill, hasTrack;
        public RectF arcBounds = new RectF();
        public RectF innerBounds = new RectF();
        public Paint progressPaint, subPaint, trackPaint;

        public DrawState() {
            inset = 0;
            strokeWidth = 0;
            fillColor = 0xffffcc00;
            fill = true;
            hasTrack = false;
            startAngle = -90;
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(fillColor);
            subPaint = new Paint();
            subPaint.setAntiAlias(true);
            subPaint.setStyle(Paint.Style.FILL);
            subPaint.setStrokeWidth(strokeWidth);
            subPaint.setColor(fillColor);
            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(0xFFFFFFFF);
        }

        public void setStrokeWidth(int width) {
            progressPaint.setStrokeWidth(width);
            subPaint.setStrokeWidth(width);
            trackPaint.setStrokeWidth(width);
        }

        /**
         * subPaint takes a tint of the new colour only while its own colour is 0. The tint keeps
         * the RGB and sets alpha to 0x66, so 0xffffcc00 becomes 0x66ffcc00.
         */
        public void setColor(int color) {
            progressPaint.setColor(color);
            if (subPaint.getColor() == 0) {
                subPaint.setColor(color & 0x00FFFFFF | 0x66000000);
            }
        }

        /**
         * Forces the track style to fill at this call, whatever setFill chose, and sets hasTrack
         * so that onDraw draws the whole ring instead of the leftover arc.
         */
        public void setTrackColor(int color) {
            trackPaint.setColor(color);
            trackPaint.setStyle(Paint.Style.FILL);
            hasTrack = true;
        }

        public void setSecondaryColor(int color) {
            subPaint.setColor(color);
        }

        /**
         * FILL draws pie wedges and STROKE draws arcs of the stroke width; onDraw also passes fill
         * as useCenter, so filled arcs close to the centre.
         */
        public void setFill(boolean flag) {
            fill = flag;
            if (fill) {
                progressPaint.setStyle(Paint.Style.FILL);
                subPaint.setStyle(Paint.Style.FILL);
                trackPaint.setStyle(Paint.Style.FILL);
            } else {
                progressPaint.setStyle(Paint.Style.STROKE);
                subPaint.setStyle(Paint.Style.STROKE);
                trackPaint.setStyle(Paint.Style.STROKE);
            }
        }

        /**
         * Half of strokeWidth is taken off each side so that a stroke of that width, which
         * straddles the oval, stays inside the box.
         */
        public void setBounds(int w, int h) {
            if (inset != 0) {
                // With an inset, the arcs sit inset pixels in from each edge while innerBounds
                // spans the whole view, so a full track ring shows around the smaller progress
                // arc. Padding is not used in this case.
                arcBounds.set(inset + strokeWidth / 2, inset + strokeWidth / 2, (w - inset) - strokeWidth / 2, (h - inset) - strokeWidth / 2);
                innerBounds.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
            } else {
                // With no inset, padding gives the margins and innerBounds matches arcBounds.
                int padLeft = getPaddingLeft();
                int padRight = getPaddingRight();
                int padTop = getPaddingTop();
                int padBot = getPaddingBottom();
                arcBounds.set(padLeft + strokeWidth / 2, padTop + strokeWidth / 2, (w - padRight) - strokeWidth / 2, (h - padBot) - strokeWidth / 2);
                innerBounds.set(arcBounds);
            }
        }
    }
}
