/*
 * Draws an image span centered vertically on the line's font box instead of sitting on the
 * baseline, caching the drawable weakly between draws.
 */
package com.zaltatro.fanxing.modul.mobilelive.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Creates a span that draws the drawable vertically centered on the text line.
     *
     * @param b the drawable to be drawn
     */
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float fontHeight = fm.bottom - fm.top;
        float imageHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        // y is the baseline, so y + fm.bottom is the bottom of the font box, minus half the font
        // height is its center, and minus half the image height is the image top. For example,
        // with y 40, top -30, bottom 8 and an image 20 tall: 40 + 8 - 19 - 10 = 19.
        float transY = y + fm.bottom - fontHeight / 2 - imageHeight / 2;
        // Clamped so the image never starts above the canvas origin.
        if (transY < 0) {
            transY = 0;
        }
        canvas.translate(x, transY);

        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Weak, so the drawable can be collected; getCachedDrawable then fetches it again with
     * getDrawable.
     */
    private WeakReference<Drawable> cachedDrawable;

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }

}
