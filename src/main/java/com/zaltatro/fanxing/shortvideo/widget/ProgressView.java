/*
 * Draws a segmented recording bar barHeight pixels tall. Each RecordFileSegment of the session is
 * laid out left to right in proportion to its duration, in a paint chosen by its state, with thin
 * dividers between segments. A marker shows the minimum duration until the recorded total reaches
 * it. A cursor block at the end of the progress blinks, because a handler toggles it and redraws
 * every 300 ms while the view is attached. The background drawable is drawn last, and
 * setMaxDuration must have been called before drawing because it sets the scale.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.widget.ptr.util.DensityUtils;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.utils.ResourceUtils;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;

import java.util.Iterator;

public class ProgressView extends View {
    private Drawable background;
    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint whitePaint;
    private Paint removedPaint;
    private Paint gapPaint;

    private RecordSession session;
    private int maxDuration;
    /**
     * Minimum duration, in the same units as segment durations, whose position gets a marker in
     * onDraw.
     */
    private int minDuration=5000;
    private int dividerWidth;
    /**
     * Bar height in pixels: 20 by default, replaced by styleable index 0 when attrs are given.
     */
    private int barHeight = 20;

    private boolean cursorVisible;
    private boolean animating;
    /**
     * Set while off the window, so the blink loop stops rescheduling itself.
     */
    private boolean detached;

    private Paint textPaint;
    private Rect rect;
    private String minDurationText;

    private void initFromAttributes(AttributeSet attrs) {
        float textSize = 30;

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.ProgressView);
            // Styleable index 1 is the text size and index 0 the bar height. The defaults match
            // the field and local initial values.
            textSize = a.getDimension(1, 30);
            barHeight = a.getDimensionPixelSize(0, 20);

            a.recycle();
        }

        progressPaint = new Paint();
        backgroundPaint = new Paint();
        whitePaint = new Paint();
        removedPaint = new Paint();
        gapPaint = new Paint();
        // reversedPaint is declared further down but created here along with the other paints.
        reversedPaint = new Paint();
        textPaint = new Paint();
        rect = new Rect();
        dividerWidth = DensityUtils.dpToPx(1.0F);
        background = ResourceUtils.getDrawable(getContext(), R.color.g6);

        // The gradient runs from x 0 to 50 dp and is clamped, so progress past 50 dp keeps the end
        // colour.
        Shader shader = new LinearGradient(0, 0, DensityUtils.dpToPx(50.0F), 0,
                                           Color.parseColor("#ffba13"), Color.parseColor("#ff3e77"), Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);
        backgroundPaint.setColor(Color.parseColor("#CCCFEA"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        removedPaint.setColor(Color.parseColor("#C84A49"));
        removedPaint.setStyle(Paint.Style.FILL);
        gapPaint.setColor(ResourceUtils.getColor(getContext(), R.color.t1));
        gapPaint.setStyle(Paint.Style.FILL);
        reversedPaint.setColor(Color.parseColor("#FF6160"));
        reversedPaint.setStyle(Paint.Style.FILL);

        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setShadowLayer(2, 2, 2, ResourceUtils.getColor(getContext(), R.color.g5));

        // Runs the setter so that minDurationText matches the default minimum.
        setMinDuration(minDuration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int right = getMeasuredWidth();
        int height = barHeight;
        int lastX=0;
        int endDuration = 0;
        if(null == session || null == session.getFileSegments()){
            lastX = 0;
        }else{
            Iterator<RecordFileSegment> itl = session.getFileSegments().iterator();
            boolean shouldDrawDivoder = itl.hasNext();
            int max = maxDuration;
            // When the session is longer than maxDuration, the scale switches to the session's
            // duration so every segment fits in the width. The part beyond maxDuration is then
            // drawn with reversedPaint.
            boolean reverseDraw=session.getDuration() > maxDuration;
            if (reverseDraw) {
                max = session.getDuration();
            }
            int passDur = 0;
            while (shouldDrawDivoder){
                RecordFileSegment rfs = itl.next();
                int duration = rfs.getDuration();
                // Segment width is duration / max × width, added to the running x. For example,
                // with a width of 1000 and max 10000, a 2500 segment starting at x 0 ends at 250.
                int finalX = (int) (duration * 1.0f / max * right) + lastX;
                if (rfs.isRemoved()) {
                    canvas.drawRect(lastX, 0, finalX, height, removedPaint);
                    lastX = finalX;
                } else if (reverseDraw) {
                    // before is the share of this segment that still fits under maxDuration. For
                    // example, with width 1200, session 12000, maxDuration 10000, passDur 8000 (so
                    // lastX is 800) and duration 4000: before is 2000, the progress part covers
                    // 800 to 1000, and the reversed part covers 1000 to 1200.
                    int before = Math.max(0, Math.min(duration, maxDuration - passDur));
                    int firstx = (int) (before * 1.0f / max * right) + lastX;
                    canvas.drawRect(lastX, 0, firstx, height, progressPaint);
                    lastX = firstx;
                    int secondx = (int) ((duration - before) * 1.0f / max * right);
                    canvas.drawRect(lastX, 0, lastX+secondx, height, reversedPaint);
                    lastX += secondx;
                } else {
                    canvas.drawRect(lastX, 0, finalX, height, progressPaint);
                    lastX = finalX;
                }
                shouldDrawDivoder = itl.hasNext();
                // The divider is drawn one dividerWidth to the left of each boundary and is
                // skipped after the last segment.
                if(shouldDrawDivoder) {
                    canvas.drawRect(lastX - dividerWidth, 0, lastX, height, whitePaint);
                }
                passDur += duration;

            }
            endDuration = passDur;
        }

        if (endDuration <  minDuration) {
            // The marker is scaled against maxDuration, not the session-based max. For example,
            // 5000 / 15000 × 900 places it at x 300.
            int minX = (int) (minDuration * 1.0f / maxDuration * right);
            canvas.drawRect(minX, 0, minX + dividerWidth, height, gapPaint);
        }

        if (cursorVisible) {
            // Pulls the 8 px cursor back so it stays inside the right edge.
            if (lastX + 8 >= right) {
                lastX = right - 8;
            }
            canvas.drawRect(lastX, 0, lastX + 8, height, backgroundPaint);
        }

        if (background != null) {
            //背景图的边界是空的，表示未经过初始化，那么设置背景图的边界
            if (background.getBounds()
                          .isEmpty() || background.getBounds().right != getWidth()) {
                // The bounds follow the view width, so later layout changes resize the
                // background.
                background.setBounds(0, 0, getWidth(), barHeight);
            }
            background.draw(canvas);
        }
    }

    public void setSession(RecordSession session) {
        this.session = session;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
        FxLogger.debug(getClass().getSimpleName(), "setMaxDuration(" + maxDuration + ")");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // Starts the blink loop: message 0 redraws, flips cursorVisible, and queues itself again
        // 300 ms later.
        blinkHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        // Drops the queued blink. The detached flag also stops a message already being dispatched
        // from queueing another.
        blinkHandler.removeMessages(0);
    }

    private Handler blinkHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Handled in dispatchMessage before super, so each message is processed here whether
            // or not handleMessage is overridden. Message 1 redraws and, while animating is set,
            // queues message 0 after 50 ms.
            switch (msg.what) {
                case 0:
                    invalidate();
                    cursorVisible = cursorVisible ? false : true;
                    if (!detached) {
                        sendEmptyMessageDelayed(0, 300);
                    }
                    break;
                case 1:
                    invalidate();
                    if (animating) {
                        sendEmptyMessageDelayed(0, 50);
                    }
            }
            super.dispatchMessage(msg);
        }
    };

    private Paint reversedPaint;

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
        // Whole seconds by integer division. For example, 5000 and 5999 both give "5S".
        minDurationText = minDuration / 1000 + "S";
    }
}
