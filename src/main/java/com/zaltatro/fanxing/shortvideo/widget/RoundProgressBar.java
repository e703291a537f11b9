/*
 * Draws a circular progress ring that starts at the top and sweeps clockwise in proportion to
 * progress out of 100, with a small filled dot at each end of the arc. setProgress stores the
 * value and invalidates, and onDraw recomputes the arc bounds from the measured size on every
 * frame. The radius field serves as both the stroke width and the dot diameter.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class RoundProgressBar extends View {

    private Paint progressPaint;

    /**
     * Read as a share of maxProgress; onDraw draws nothing at all while it is 0.
     */
    private int progress;//0-100
    private static float maxProgress = 100f;
    private RectF arcRect;
    private Paint dotPaint;
    /**
     * Stroke width of the ring in pixels, 5 dp by default; the end dots use half of it as their
     * radius, so they match the stroke thickness.
     */
    private int radius;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        setColor(getContext().getResources().getColor(R.color.sa));
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    private void initPaints() {
        radius = DeviceUtils.dpToPx(getContext(), 5f);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(radius);
        progressPaint.setColor(getContext().getResources().getColor(R.color.sa));

        arcRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getContext().getResources().getColor(R.color.sa));
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress == 0) {
            return;
        }
        // Insets the arc by half the stroke on every side so the stroke stays inside the view
        // bounds.
        arcRect.set(radius / 2, radius / 2, getMeasuredWidth() - radius / 2, getMeasuredHeight() - radius / 2);
        // Sweeps clockwise from 12 o'clock; progress 25 gives 25 * 360 / 100 = 90 degrees of
        // sweep.
        canvas.drawArc(arcRect, -90, progress * 360 / maxProgress, false, progressPaint);
        // End angle in radians, shifted by -90 so that 0 progress points up; with integer math,
        // progress 25 gives 90 - 90 = 0, the 3 o'clock direction.
        double angel = Math.toRadians(progress * 360 / 100 - 90);
        double cx = (getMeasuredWidth() - radius) / 2 * Math.cos(angel);
        double cy = (getMeasuredHeight() - radius) / 2 * Math.sin(angel);
        // Dot at the top centre, covering the start of the arc.
        canvas.drawCircle(getMeasuredWidth() / 2, radius / 2, radius / 2, dotPaint);
        // Dot at the end of the arc, offset from the centre; for progress 25 the cosine is 1 and
        // the sine 0, so it lands at the right edge, halfway down.
        canvas.drawCircle(getMeasuredWidth() / 2 + (float) cx, getMeasuredHeight() / 2 + (float) cy, radius / 2, dotPaint);
    }
}
