/*
 * Draws a recording bar scaled so that maxMls fills the width. The clip area is filled with the
 * background colour, the recorded duration (capped at maxMls) is filled in the progress colour,
 * reversed segments are painted over, a divider follows each segment's end, and a minimum-duration
 * marker shows until recording reaches minDuration. While drawing, it also stores the x of the
 * current segment's start and of the end of its divider, which the two getters return. Both
 * setters clamp their value to at least 5000 and trigger a redraw.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;

public class RecordProgressView extends View {

    /**
     * Duration that spans the full width. It comes from styleable index 5 (default 15000); only
     * setMaxMls enforces the 5000 minimum.
     */
    private int maxMls;
    private int dividerColor;
    private int backgroundColor;
    private int progressColor;
    private int dividerWidth;

    /**
     * Reset to 0 at each draw, then set from the current segment if there is one.
     * lastSegmentStartX is not reset, so it keeps its previous value when there is no current
     * segment.
     */
    private float lastDivX;
    private float lastSegmentStartX;
    /**
     * This constructor skips readAttributes, so the colours, maxMls and dividerWidth stay 0 until
     * set elsewhere.
     */
    public RecordProgressView(Context context) {
        super(context);
        initPaint();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaint();
    }

    public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initPaint();
    }

    void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecordProgressView);

        backgroundColor = a.getColor(0,
                                         getResources().getColor(R.color.jj));
        dividerColor = a.getColor(1,
                                  getResources().getColor(R.color.qu));
        progressColor = a.getColor(3,
                                   getResources().getColor(R.color.sa));
        maxMls = a.getInt(5, 15000);
        // Divider width is read with getInt, defaulting to 5, and is used directly as pixels.
        dividerWidth = a.getInt(2, 5);
        minDurationColor = a.getColor(4,
                                      getResources().getColor(R.color.e2));
        reversedColor = a.getColor(6,
                                      getResources().getColor(R.color.qx));

        a.recycle();
    }

    private Paint paint;
    private int minDuration=5000;
    private int minDurationColor;
    private int reversedColor;
    void initPaint() {
        paint = new Paint();
    }

    public final float getLastDivX() {
        return this.lastDivX;
    }

    public final float getLastSegmentStartX() {
        return this.lastSegmentStartX;
    }

    private RecordSession session;

    public void setSession(RecordSession session) {
        this.session = session;
    }

    public RecordSession getSession() {
        return session;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (session == null || session.getFileSegments() == null) {
            FxLogger.info("RecordProgressView", "mSession is null.");
            return;
        }

        canvas.getClipBounds(clipBounds);
        lastDivX = 0;

        final int viewWidth = getMeasuredWidth();

        RecordFileSegment lastSegment = session.getCurrentSegment();

        if (lastSegment != null) {
            // Widening to long before the multiply keeps startms × width out of int range. For
            // example, with width 1500, maxMls 15000, startms 6000 and endms 9000, the start is
            // 600 and lastDivX is 900 + 5 = 905.
            long longWidth = viewWidth;
            lastSegmentStartX = lastSegment.startms * longWidth * 1.0F / maxMls;
            lastDivX = lastSegment.endms * longWidth * 1.0F / maxMls + dividerWidth;
        }

        FxLogger.debug("RecordProgressView", "last div loc: " + lastDivX + " \nlast segment start loc:" + lastSegmentStartX);

        paint.setColor(backgroundColor);
        // Only the clip bounds are filled, not necessarily the whole view.
        canvas.drawRect(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, paint);

        paint.setColor(progressColor);
        long duration = session.getRecordedDuration();
        if (duration >= maxMls) {
            duration = maxMls;
        }

        // For example, 7500 recorded with width 1080 and maxMls 15000 gives 540 px of progress.
        float progressWidth = 1.0F * duration * viewWidth / maxMls;
        canvas.drawRect(clipBounds.left, clipBounds.top, progressWidth, clipBounds.bottom, paint);
        for (RecordFileSegment segment: session.getFileSegments()) {
            if (segment.isReversed()) {
                paint.setColor(reversedColor);
                float startms = segment.startms;
                float endms = segment.endms;
                // Starts one dividerWidth after the segment start so the previous segment's
                // divider stays visible.
                canvas.drawRect(startms*viewWidth/maxMls+dividerWidth, clipBounds.top, endms*viewWidth/maxMls, clipBounds.bottom, paint);
            }
            // Every segment, including the last, gets a divider starting at its end x.
            float div = segment.endms * (float) viewWidth / maxMls;
            FxLogger.debug("RecordProgressView", "div: l->" + div + " r->" + (dividerWidth + div));
            paint.setColor(dividerColor);

            canvas.drawRect(div, clipBounds.top, div + dividerWidth, clipBounds.bottom, paint);
        }

        // Compared against the uncapped recorded duration.
        if (session.getRecordedDuration() < minDuration) {
            paint.setColor(minDurationColor);
            float div = minDuration * (float) viewWidth / maxMls;
            canvas.drawRect(div, clipBounds.top, div + dividerWidth, clipBounds.bottom, paint);
        }

    }

    Rect clipBounds = new Rect();

    public void setMinDuration(int minDuration) {
        // For example, 3000 becomes 5000.
        this.minDuration = minDuration < 5000 ? 5000 : minDuration;
        invalidate();
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getMaxMls() {
        return maxMls;
    }

    public void setMaxMls(int maxMls) {
        this.maxMls = maxMls < 5000 ? 5000 : maxMls;
        invalidate();
    }
}
