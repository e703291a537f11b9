/*
 * Container item that measures, lays out, draws and presses its children in list order.
 * computeSize measures each child with the width and height passed in, then sums their heights and
 * the padding. layoutContent stacks the children from the padded top, each with the height it
 * measured, so measuring must come before layout. Pressing the composite presses every child.
 */
package com.zaltatro.framework.lyric4.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Items stacked top to bottom: as wide as the parent, as high as its items together.
 */
public class CompositeLyricItem extends LyricItem {
    protected List<LyricItem> children = new ArrayList<>();

    public CompositeLyricItem(Context context) {
        super(context);
    }

    public void addItem(LyricItem item) {
        children.add(item);
    }

    public LyricItem getItem(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public int getItemCount() {
        return children.size();
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    public int getMeasuredWidth() {
        return getWidth();
    }

    public int getMeasuredHeight() {
        return getHeight();
    }

    public void layout(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    /**
     * Shows or clears the pressed state of one item and redraws the view holding it.
     */
    public void setItemPressed(LyricItem item, boolean pressed, View view) {
        if (item != null) {
            item.setPressed(pressed);
        }
        // The view is invalidated even when item is null, so a null item just causes a redraw.
        view.invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        for (LyricItem child : children) {
            child.setPressed(pressed);
        }
    }

    @Override
    public void computeSize(int width, int height) {
        int total = 0;
        for (LyricItem child : children) {
            // Every child gets the same height argument, not the height still left over. Children
            // of 40 and 60 with padding 8 and 8 give a height of 116.
            child.measure(width, height);
            total += child.getHeight();
        }
        setSize(width, total + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void layoutContent(int left, int top, int right, int bottom) {
        int y = top + getPaddingTop();
        for (LyricItem child : children) {
            // Children span the full left-to-right area they are given; no horizontal padding is
            // applied in this method.
            child.setBounds(left, y, right, y + child.getHeight());
            y += child.getHeight();
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (LyricItem child : children) {
            child.draw(canvas);
        }
    }
}
