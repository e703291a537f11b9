/*
 * Draws each child after giving it the scroll view's visible vertical window, from scrollY to
 * scrollY plus the view height, so items can use the visible range while drawing.
 */
package com.zaltatro.framework.lyric4.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ScrollLyricContainer extends CompositeLyricItem {

    protected View scrollView;

    public ScrollLyricContainer(Context context, View scroll) {
        super(context);
        this.scrollView = scroll;
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (LyricItem item : children) {
            item.setVisibleTop(scrollView.getScrollY());
            item.setVisibleBottom(scrollView.getScrollY() + scrollView.getHeight());
            item.draw(canvas);
        }
    }
}
