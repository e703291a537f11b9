package com.zaltatro.framework.lyric3.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.line.LanguageBlock;
import com.zaltatro.framework.lyric3.line.LyricLine;

/**
 * Draws one text line of a lyric cell in DrawerMode.CUSTOM.
 */
public interface CellDrawer {
    void draw(Canvas canvas, float left, float top, boolean wordEffect, int lineIndex, LanguageBlock block,
              Paint paint, BaseLyricView view, LyricLine cell);
}
