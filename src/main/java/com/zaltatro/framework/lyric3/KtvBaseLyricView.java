/*
 * A thin subclass that exposes base view settings under other names: row margin, line height, cell
 * margin, and a choice between FIRST, SECOND or MIDDLE start offset modes.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

public class KtvBaseLyricView
        extends EventLyricView {
    public KtvBaseLyricView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KtvBaseLyricView(final Context context, final AttributeSet attrs,
                            final int deStyle) {
        super(context, attrs, deStyle);
    }

    public void setCellRowMargin(final float margin) {
        this.setRowMargin(margin);
    }

    /**
     * Both setters write the same start offset mode, so the last call wins, and passing false to
     * either one restores MIDDLE even if the other chose FIRST or SECOND.
     */
    public void setIsShowDynamicLyricSecondRow(final boolean secondRow) {
        if (secondRow) {
            this.setStartOffsetMode(StartOffsetMode.SECOND);
        } else {
            this.setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

    public void setIsShowDynamicLyricFirstRow(final boolean firstRow) {
        if (firstRow) {
            this.setStartOffsetMode(StartOffsetMode.FIRST);
        } else {
            this.setStartOffsetMode(StartOffsetMode.MIDDLE);
        }
    }

    public float getLineHeight() {
        return this.textHeight;
    }

    @Override
    public float getCellMargin() {
        return this.rowMargin;
    }
}
