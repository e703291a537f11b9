/*
 * Thin LyricItem base whose measuring and layout hooks just store what the container passes in:
 * computeSize takes its two arguments as the final width and height, and layout sets the bounds
 * directly. The view rect, the clip rect and both limits come from LyricItem's content and visible
 * bounds. drawContent and layoutContent are empty for subclasses to fill.
 */
package com.zaltatro.framework.lyric4.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Lyric item that is measured and placed by its container: measure stores the size through
 * setMeasuredSize, layout places it, and the content is drawn inside its view rect.
 */
public abstract class BaseItem extends LyricItem {
    /**
     * Taken off the item's height by items that sit above the view's centre line.
     */
    protected int offsetY;
    protected int shadowRadius;

    public BaseItem(Context context) {
        super(context);
    }

    /**
     * Same effect as computeSize, letting a container set the size without going through measure.
     */
    public void setMeasuredSize(int width, int height) {
        setSize(width, height);
    }

    public void layout(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * The area the content is drawn in: the bounds less the margins.
     */
    public Rect getViewRect() {
        return getContentBounds();
    }

    public Rect getClipRect() {
        return getContentBounds();
    }

    /**
     * Height minus top and bottom padding; it goes negative if the padding is larger than the
     * height.
     */
    public int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getTopLimit() {
        return getVisibleTop();
    }

    public float getBottomLimit() {
        return getVisibleBottom();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        setSize(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void layoutContent(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawContent(Canvas canvas) {
    }
}
