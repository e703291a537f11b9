/*
 * A flat progress bar that also acts as a button. onDraw draws a rounded background, then a
 * rounded foreground whose width follows progress / max, then optional text centered on top.
 * Colors, max, progress, text and text size come from XML, and setters can change them later. A
 * touch-up anywhere on the view notifies the click listener.
 */
package com.zaltatro.fanxing.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.shortvideoapp.resources.CornerMaskStyleable;

public class ProgressButton extends View {
    private int backgroundColor;
    private int foregroundColor;
    private int textColor = -1;
    private String text;
    private int progress = 0;
    private Paint paint;
    private float textSize = 10;
    private Paint.FontMetrics fontMetrics;
    private OnProgressButtonClickListener listener;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 获取自定义属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Styleable indexes in order: 0 background, 1 foreground, 2 max, 3 progress, 4 text, 5
        // text size, 6 text color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CornerMaskStyleable.ProgressButton);
        backgroundColor = typedArray.getInteger(0, Color.parseColor("#BBDDAA"));
        foregroundColor = typedArray.getInteger(1, Color.rgb(20, 131, 214));
        textColor = typedArray.getInteger(6, Color.WHITE);
        max = typedArray.getInteger(2, 100);
        progress = typedArray.getInteger(3, 0);
        text = typedArray.getString(4);
        textSize = typedArray.getDimension(5, 32);
        typedArray.recycle();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(foregroundColor);
        // Integer arithmetic sets the fill width; width 300, progress 40 and max 100 give 120 px.
        // max must not be 0.
        RectF rect2 = new RectF(0, 0, getWidth() * progress / max, getHeight());
        canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, paint);
        if (!"".equals(text) && text != null) {
            paint.setTextSize(textSize);
            fontMetrics = paint.getFontMetrics();
            paint.setColor(textColor);
            // Centers the text box vertically. Height 100, ascent -30 and descent 8 give 50 - 8 +
            // 19 = 61. getHeight() / 2 truncates odd heights.
            float baseline = getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
            canvas.drawText(text, (getMeasuredWidth() - paint.measureText(text)) / 2, baseline, paint);
        }
    }

    private int max = 100;

    /**
     * Only setProgress requests a redraw; the other setters take effect on the next draw.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setForeground(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setProgress(int progress) {
        // Values above max are dropped, while negative values are stored and give a fill width of
        // zero or below.
        if (progress > max) {
            return;
        }
        this.progress = progress;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch-up counts as a click, even after the finger slides off. Returning true for
        // all events keeps the up event coming.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onProgressClick();
            }
        }
        return true;
    }
    public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
        this.listener = listener;
    }
    /**
     * Used for both corner radii of both rectangles, in pixels.
     */
    private int cornerRadius = 5;
    public interface OnProgressButtonClickListener {
        public void onProgressClick();
    }
}
