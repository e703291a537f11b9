package com.zaltatro.framework.lyric3.line;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A band drawn behind the cell being sung, when enabled and given a height.
 */
public class CellBackground {
    public boolean enabled;
    private float top;
    private float height;
    private int color = 0x33FFFFFF;

    public float getTop() {
        return top;
    }

    public float getHeight() {
        return height;
    }

    public void draw(Canvas canvas, int left, float top, int width, Paint paint) {
        if (!enabled || height <= 0) {
            return;
        }
        paint.setColor(color);
        canvas.drawRect(left, top, left + width, top + height, paint);
    }
}
