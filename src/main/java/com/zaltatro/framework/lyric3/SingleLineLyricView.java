/*
 * A one-cell view with touch, scrolling and scroll animation turned off and no enlarged play cell,
 * so it only shows lyrics.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

public class SingleLineLyricView extends SingleCellLyricView {

    public SingleLineLyricView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleLineLyricView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        this.setPlayCellBig(false);
    }

    @Override
    protected boolean canHandleTouch() {
        // Returning false makes onTouchEvent pass every event to the default handling, so no drag,
        // fling or cell click can happen.
        return false;
    }

    @Override
    public boolean isScrollEnabled() {
        return false;
    }

    @Override
    protected boolean isNeedScrollAnimation() {
        return false;
    }
}
