/*
 * A TextView that draws an outline behind its text using a second TextView built from the same
 * attributes and set to stroke paint. That companion is not added to any parent: this view copies
 * its text in onMeasure, passes on layout params, measure specs and bounds, and draws it first in
 * onDraw so the normal fill lands on top. Outline color and width come from the StrokeTextView
 * styleable and default to black and 4.
 */
package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * 具有描边功能的TextView
 */
public class StrokeTextView extends TextView {

    private TextView strokeView = null;

    private int strokeColor;

    private float strokeWidth;

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Using the same attrs and style gives the outline the same text settings as this view.
        strokeView = new TextView(context, attrs, defStyle);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        strokeColor = styles.getColor(0, Color.BLACK);
        strokeWidth = styles.getDimension(1, 4f);
        styles.recycle();

        applyStrokeStyle();
    }

    public void applyStrokeStyle() {
        TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(strokeWidth);
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        // Gravity is copied once, so a later setGravity on this view needs this method called
        // again.
        strokeView.setGravity(getGravity());

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence s1 = strokeView.getText();
        CharSequence s2 = getText();

        // Text set on this view reaches the outline only here, at the next measure.
        if (null == s1 || !s1.equals(s2)) {
            // skipSpanned时只设置纯文本，不带Span
            if (skipSpanned) {
                strokeView.setText(s2.toString());
            } else {
                strokeView.setText(s2);
            }
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        strokeView.draw(canvas);

        super.onDraw(canvas);
    }

    private boolean skipSpanned;

    /**
     * Takes effect at the next measure that finds the two texts different.
     */
    public void setSkipSpanned(boolean skip) {
        this.skipSpanned = skip;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        strokeView.setTextColor(color);
        invalidate();
    }
}
