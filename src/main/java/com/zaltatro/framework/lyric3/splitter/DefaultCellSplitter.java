/*
 * Draws the whole line a second time, clipped so that only the part from w to the line's right end
 * shows in the given colour.
 */
package com.zaltatro.framework.lyric3.splitter;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Paints the text again in the not-yet-sung colour, clipped to the right of w.
 */
public class DefaultCellSplitter extends CellSplitter {
    @Override
    public void draw(Canvas canvas, Paint paint, String text, float ascent, float x, float y, float w,
                     float height, int color) {
        // save and restore keep the clip from reaching later drawing; the paint colour is changed
        // and not put back.
        canvas.save();
        // The clip runs from w to one pixel past the measured end of the text, and from the row
        // top y down by height.
        canvas.clipRect(w, y, x + paint.measureText(text) + 1, y + height);
        paint.setColor(color);
        // Subtracting ascent moves the baseline down from the row top; with a font's negative
        // ascent, the text's top lands at y.
        canvas.drawText(text, x, y - ascent, paint);
        canvas.restore();
    }
}
