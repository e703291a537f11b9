package com.zaltatro.framework.lyric3.line;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import com.zaltatro.framework.lyric3.BaseLyricView;

/**
 * A line of text shown above the first lyric cell (a title, say), sized and aligned like the
 * lyric.
 */
public class CellHeader {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gravity = Gravity.CENTER;

    public CellHeader(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * Draws the text with its line box starting at top.
     */
    public void draw(Canvas canvas, float top, BaseLyricView view) {
        paint.setColor(view.getPen().getColor());
        float width = paint.measureText(text);
        float left = view.getPaddingLeft();
        float inner = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (gravity == Gravity.CENTER) {
            left += (inner - width) / 2f;
        } else if (gravity == Gravity.RIGHT) {
            left += inner - width;
        }
        canvas.drawText(text, left, top - paint.getFontMetrics().top, paint);
    }
}
