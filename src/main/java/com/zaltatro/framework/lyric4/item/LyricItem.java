/*
 * Base for lyric items drawn directly on a Canvas rather than as Android views. It keeps the
 * item's size, padding, margins, outer bounds and margin-inset content bounds, along with
 * background, alpha and visible-window state. Subclasses supply computeSize, layoutContent and
 * drawContent. measure calls computeSize with the padding removed, setBounds records the rectangle
 * and lays out the content rectangle, and draw paints the optional background before drawContent.
 */
package com.zaltatro.framework.lyric4.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class LyricItem {
    protected int left, top, right, bottom;
    protected int width, height;
    protected int paddingLeft, paddingTop, paddingRight, paddingBottom;
    protected int marginLeft, marginTop, marginRight, marginBottom;
    protected Rect bounds = new Rect();
    protected Rect contentBounds = new Rect();
    protected boolean drawBackground = false;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Opaque black in ARGB, painted only while drawBackground is true.
     */
    protected int backgroundColor = 0xff000000;
    protected Context context;
    protected int alpha = 255;
    /**
     * -1 until a container sets the visible window; both scroll containers set top and bottom
     * before each draw.
     */
    protected int visibleTop = -1;
    protected int visibleBottom = -1;

    public LyricItem(Context context) {
        this.context = context;
    }

    /**
     * Padding is subtracted before computeSize: a width spec of 1080 with 16 padding on each side
     * leaves 1048. The result is then stored through setSize from getWidth and getHeight.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        computeSize(widthMeasureSpec - this.getPaddingLeft() - this.getPaddingRight(),
                heightMeasureSpec - this.getPaddingTop() - this.getPaddingBottom());
        setSize(this.getWidth(), this.getHeight());
    }

    public void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = right;
        this.bounds.bottom = bottom;
        // Margins shrink only the content rectangle. Bounds 100..200 with a top and bottom margin
        // of 7 give content 107..193, while the background still fills 100..200.
        this.contentBounds.left = left + this.getMarginLeft();
        this.contentBounds.top = top + this.getMarginTop();
        this.contentBounds.right = right - this.getMarginRight();
        this.contentBounds.bottom = bottom - this.getMarginBottom();
        layoutContent(contentBounds.left, contentBounds.top, contentBounds.right, contentBounds.bottom);
    }

    public void draw(Canvas canvas) {
        if (drawBackground) {
            drawBackground(canvas);
        }
        drawContent(canvas);
    }

    abstract public void drawContent(Canvas canvas);

    public void drawBackground(Canvas canvas) {
        this.paint.setColor(backgroundColor);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getBounds(), paint);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setDrawBackground(boolean draw) {
        this.drawBackground = draw;
    }

    /**
     * A pressed item draws its background.
     */
    public void setPressed(boolean pressed) {
        // Shares the flag with setDrawBackground, so releasing the press turns the background off
        // even if it was enabled separately.
        this.drawBackground = pressed;
    }

    public boolean contains(float x, float y) {
        // Coordinates are truncated to int and tested with Rect.contains, which excludes the right
        // and bottom edges.
        return bounds.contains((int) x, (int) y);
    }

    public boolean isYWithinBounds(float x, float y) {
        // Ignores x and includes both the top and bottom edges, so any point within the item's
        // vertical span matches.
        return bounds.top <= y && bounds.bottom >= y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    abstract public void computeSize(int widthMeasureSpec, int heightMeasureSpec);

    abstract public void layoutContent(int left, int top, int right, int bottom);

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setMarginTop(int margin) {
        this.marginTop = margin;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int margin) {
        this.marginBottom = margin;
    }

    public Context getContext() {
        return context;
    }


    public Rect getBounds() {
        return bounds;
    }

    public Rect getContentBounds() {
        return contentBounds;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getLayoutHeight() {
        return this.getHeight();
    }

    public int getVisibleTop() {
        return visibleTop;
    }

    public void setVisibleTop(int visibleTop) {
        this.visibleTop = visibleTop;
    }

    public int getVisibleBottom() {
        return visibleBottom;
    }

    public void setVisibleBottom(int visibleBottom) {
        this.visibleBottom = visibleBottom;
    }
}
