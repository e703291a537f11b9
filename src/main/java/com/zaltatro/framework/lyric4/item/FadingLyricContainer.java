/*
 * Draws the children of a scroll container with an opacity that falls off with distance from the
 * middle of the scroll view's visible area. Each child's alpha is overridden only for its own draw
 * call and then restored, so the value the item holds is left unchanged.
 */
package com.zaltatro.framework.lyric4.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class FadingLyricContainer extends ScrollLyricContainer {

    public FadingLyricContainer(Context context, View view) {
        super(context, view);
    }

    @Override
    public void drawContent(Canvas canvas) {
        for (int i = 0; i < children.size(); i++) {
            LyricItem item = children.get(i);
            item.setVisibleTop(scrollView.getScrollY());
            item.setVisibleBottom(scrollView.getScrollY() + scrollView.getHeight());
            int oldAlpha = item.getAlpha();
            item.setAlpha(this.computeFadeAlpha(item));
            item.draw(canvas);
            item.setAlpha(oldAlpha);
        }
    }

    // items fade out the further they are from the vertical center of the visible area
    private int computeFadeAlpha(LyricItem lyricItem) {
        // getHeight() / 2 is integer division. Example: height 1000 and scrollY 0 give a centre of
        // 500. An item centred at 1150 is 650 away, so percent = 650 / 1300 = 0.5 and alpha = 127.
        // The 0.9 cap keeps far items at 25 rather than 0.
        float drawAreaCenter = scrollView.getScrollY() + scrollView.getHeight() / 2;
        float itemCenter = lyricItem.getBounds().centerY();
        float distance = Math.abs(itemCenter - drawAreaCenter);
        float percent = distance * 1.0f / (scrollView.getHeight() * 1.3f);
        if (percent > 0.9f) {
            percent = 0.9f;
        }
        if (percent < 0) {
            percent = 0;
        }
        int alpha = (int) (0xff - (percent * 0xff));
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 0xff) {
            alpha = 0xff;
        }
        return alpha;
    }
}
