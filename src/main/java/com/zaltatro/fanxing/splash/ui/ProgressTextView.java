/*
 * A TextView that strokes a ring around its text, with the ring shrinking clockwise over three
 * seconds as a countdown. start() records the start time and begins a main-thread loop that ticks
 * every 10 ms. Each tick recomputes the arc angles from the elapsed time and invalidates the view,
 * and onDraw strokes the arc before the text. stop() removes the pending tick, which ends the
 * loop. The arc is drawn only after onSizeChanged has reported a positive width and height.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class ProgressTextView extends TextView{

    /**
     * Each 8001 message updates the progress and reposts itself 10 ms later. The loop therefore
     * keeps going, even after the ring is empty, until stop() removes the queued message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 8001) {
                updateProgress();
                sendEmptyMessageDelayed(8001, 10);
            }
        }
    };
    private TextPaint paint;
    private int viewWidth;
    private int viewHeight;
    private int strokeColor = 0xffffffff;
    private int strokeWidth = 4;
    private RectF arcBounds;
    /**
     * An angle of -90 degrees is the top of the circle, because canvas angles start at three
     * o'clock and grow clockwise.
     */
    private float startAngle = -90;
    private float sweepAngle;
    private float centerX;
    private float progress;
    private long startTime;
    private boolean ready;

    public ProgressTextView(Context context) {
        this(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        initPaint(context);

    }

    /**
     * Sets up the anti-aliased, stroke-only paint in strokeColor that draws the ring.
     */
    private void initPaint(Context context) {
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        strokeWidth = DeviceUtils.dpToPx(context, 3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth / 2;
        if (viewWidth > 0 && viewHeight > 0) {
            // The bounds are inset 6 px on each side so the stroke is not clipped at the edges.
            // For example, a 126×126 view gets bounds from 6 to 120.
            arcBounds = new RectF(6, 6, viewWidth - 6, viewHeight - 6);
            ready = true;
        } else {
            ready = false;
        }
    }

    /**
     * Stops drawProgress from being entered again if onDraw is called while a draw is already in
     * progress.
     */
    private boolean drawing;
    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is drawn first, so the text from super.onDraw lands on top of it.
        if (ready) {
            if (drawing) {
                return;
            }
            drawing = true;
            drawProgress(canvas);
            drawing = false;
        }
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * Progress is elapsed time divided by 3000 ms. At 1500 ms tmp is 0.5, so the arc starts at
     * -90+180 = 90 degrees and sweeps 180, ending back at the top (270). The arc's end stays fixed
     * while its start moves clockwise. From 3000 ms on the sweep is 0 and no arc is visible.
     */
    private void updateProgress() {
        long now = System.currentTimeMillis();
        float elapsed = now - startTime;
        float duration = 3000f;
        float tmp = elapsed / duration;
        progress = tmp;
        if (tmp >= 1) {
            startAngle = 270f;
            sweepAngle = 0;
        } else {
            startAngle = (-90 + (360 * tmp));
            sweepAngle = (360 * (1 - tmp));
        }
        invalidate();
    }

    /**
     * Resets the clock and sends the first tick at once, not after 10 ms.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        progress = 0;
        handler.sendEmptyMessage(8001);
    }

    /**
     * Removes the queued tick so the loop stops. The angles keep their last computed values.
     */
    public void stop() {
        progress = 0;
        handler.removeMessages(8001);
    }
}
