/*
 * A FrameLayout that, with fix size on, derives its height from its width at 16:9 and otherwise
 * measures normally.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that, with fix size on, keeps the 9:16 shape of a portrait video: its height follows
 * its width.
 */
public class RatioFrameLayout extends FrameLayout {
    private boolean fixSize;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixSize(boolean fixSize) {
        // Requests layout only on a real change, so repeated calls with the same value cost
        // nothing.
        if (this.fixSize != fixSize) {
            this.fixSize = fixSize;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSize) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Only the width's size is read and the height is forced EXACTLY: 360 px wide gives
            // 640 px, and integer division rounds down, so 100 gives 177.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 16 / 9, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
