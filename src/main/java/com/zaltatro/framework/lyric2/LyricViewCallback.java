package com.zaltatro.framework.lyric2;

import android.graphics.Canvas;

import com.zaltatro.framework.lyric3.line.LyricLine;

/**
 * What a lyric line tells the view that draws it.
 */
public interface LyricViewCallback {
    /**
     * After one text line of a cell is drawn: the language block and line index in the cell, and
     * where the text starts (x) and its top (y). Does nothing unless a view needs it.
     */
    default void onWordDrawn(Canvas canvas, LyricLine cell, int blockIndex, int lineIndex, float x, float y) {
    }
}
