/*
 * Limits the view to one cell line, anchored by the FIRST start offset mode. On every cell change,
 * the cell height is set to the view's current height so a single cell fills the view.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.util.StartOffsetMode;

public class SingleCellLyricView extends EventLyricView {

    public SingleCellLyricView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleCellLyricView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        this.setStartOffsetMode(StartOffsetMode.FIRST);
        this.setMaxCellLine(1);
    }

    @Override
    protected void onCellsChanged() {
        super.onCellsChanged();
        this.setCellHeight(this.getHeight());
    }
}
