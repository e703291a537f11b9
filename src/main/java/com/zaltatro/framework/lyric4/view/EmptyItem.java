/*
 * Lyric item built from a single empty string with line index 0, whose drawContent is overridden
 * to draw nothing.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;

import com.zaltatro.framework.lyric4.LyricStyle;

/**
 * 不绘制内容的空歌词行
 */
public class EmptyItem extends TranslationLyricItem {
    public EmptyItem(Context context, LyricStyle config) {
        super(context, new String[]{""}, config, 0);
    }
    @Override
    public void drawContent(Canvas canvas) {

    }
}
