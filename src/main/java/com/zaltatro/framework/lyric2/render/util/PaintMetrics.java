package com.zaltatro.framework.lyric2.render.util;

import android.graphics.Paint;
import android.text.TextPaint;

/**
 * Font measures of a paint and trimming of the arrays a lyric line is cut into. Ascent,
 * descent, bottom and leading are the paint's own values (ascent negative, measured from the
 * baseline); getTop is the height of the whole line box, from its top to its bottom.
 */
public class PaintMetrics {

    public static float getTextHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public static float getAscent(Paint paint) {
        return paint.getFontMetrics().ascent;
    }

    public static float getDescent(Paint paint) {
        return paint.getFontMetrics().descent;
    }

    public static float getTop(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    public static float getBottom(Paint paint) {
        return paint.getFontMetrics().bottom;
    }

    public static float getLeading(Paint paint) {
        return paint.getFontMetrics().leading;
    }

    /**
     * Drops the last 'unused' entries.
     */
    public static String[][] trimWords(String[][] words, int unused) {
        String[][] out = new String[words.length - unused][];
        System.arraycopy(words, 0, out, 0, out.length);
        return out;
    }

    public static long[] trimTimes(long[] times, int unused) {
        long[] out = new long[times.length - unused];
        System.arraycopy(times, 0, out, 0, out.length);
        return out;
    }

    public static long[][] trimTimes(long[][] times, int unused) {
        long[][] out = new long[times.length - unused][];
        System.arraycopy(times, 0, out, 0, out.length);
        return out;
    }
}
