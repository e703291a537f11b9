/*
 * Draws one frame of a star moving along a quadratic curve from start to end, bent toward the
 * control point, then marks itself finished once its time runs out. The owner sets the control
 * point, angle and bitmap, calls draw on each frame with the current time, and checks isFinished
 * to drop the effect. startTime and duration come from PitchEffect, and progress is measured
 * against them.
 */
package com.zaltatro.fanxing.core.modul.liveroom.view.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A star that flies from the start point to the end point along a curve bent towards the
 * control point, turning by the given angle and fading out as it goes.
 */
public class StarEffect extends PitchEffect {
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;
    private final Paint paint;
    private float controlX;
    private float controlY;
    private int angle;
    private Bitmap bitmap;
    private boolean finished;

    public StarEffect(float startX, float startY, float endX, float endY, Paint paint) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        // With the default control point at the midpoint, the curve is a straight line until
        // setControlPoint moves it.
        this.controlX = (startX + endX) / 2f;
        this.controlY = (startY + endY) / 2f;
        this.paint = paint;
    }

    public void setControlPoint(float x, float y) {
        controlX = x;
        controlY = y;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, long drawingTime) {
        // t is the elapsed fraction of the duration. A duration of 0 or less makes t 1, so the
        // effect finishes on its first draw.
        float t = duration <= 0 ? 1f : (float) (drawingTime - startTime) / duration;
        if (t >= 1f) {
            // finished is never cleared, so an effect cannot be replayed once it has ended.
            finished = true;
            return;
        }
        // Before the start time, or while no bitmap is set, nothing is drawn, but the effect still
        // finishes once its time has passed.
        if (t < 0f || bitmap == null) {
            return;
        }
        float u = 1f - t;
        // This is the quadratic Bézier point. At t = 0.5 it is 0.25·start + 0.5·control +
        // 0.25·end. x and y give the bitmap's top-left corner.
        float x = u * u * startX + 2 * u * t * controlX + t * t * endX;
        float y = u * u * startY + 2 * u * t * controlY + t * t * endY;
        int oldAlpha = paint.getAlpha();
        // Opacity falls linearly with progress: at t = 0.5 the alpha is (int)(255 × 0.5) = 127.
        paint.setAlpha((int) (255 * u));
        canvas.save();
        // The turn grows with progress around the bitmap's centre. With angle 360, at t = 0.5 the
        // star is turned 180°.
        canvas.rotate(angle * t, x + bitmap.getWidth() / 2f, y + bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, x, y, paint);
        canvas.restore();
        // The Paint comes from the caller and may be reused, so its previous alpha is put back.
        paint.setAlpha(oldAlpha);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
