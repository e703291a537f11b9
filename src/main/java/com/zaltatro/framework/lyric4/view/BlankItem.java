/*
 * Placeholder item that takes up space but draws nothing and never reports a hit; its height is
 * half the parent height minus x.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.item.BaseItem;

/**
 * 可以作为占位使用的元素
 */
public class BlankItem extends BaseItem {
    protected int x;

    public BlankItem(Context context, int x) {
        super(context);
        this.x = x;
    }

    @Override
    public boolean isYWithinBounds(float x, float y) {
        return false;
    }

    @Override
    public void computeSize(int parentWidth, int parentHeight) {
        // For example, parent height 1000 and x 100 give 400; an x above half the parent height
        // gives a negative height.
        int h = parentHeight / 2 - x;

        setSize(parentWidth, h);
    }

    @Override
    public void drawBackground(Canvas canvas) {

    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void layoutContent(int l, int t, int r, int b) {

    }
}
