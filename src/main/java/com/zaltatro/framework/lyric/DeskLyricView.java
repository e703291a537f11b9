package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two rows of lyric: the row being sung and the one coming, taking turns at top and bottom.
 */
public class DeskLyricView extends StarLyricView {

    public DeskLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
