/*
 * Contract for turning text units into measured lines for a given width and scale.
 */
package com.zaltatro.framework.lyric4.split;

import android.graphics.Paint;

public interface LineSplitter {
    LineInfo[] splitLines(String[] text, int width, Paint paint, float scale);
}
