/*
 * Abstract hook that draws the unsung remainder of a line, given the text's position, the split
 * point w, the row height and the colour to use.
 */
package com.zaltatro.framework.lyric3.splitter;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Splits a text line being sung in two: the part before w stays as already drawn, the rest is
 * painted over in the colour of text not yet sung.
 */
public abstract class CellSplitter {
    public abstract void draw(Canvas canvas, Paint paint, String text, float ascent, float x, float y, float w,
                              float height, int color);
}
