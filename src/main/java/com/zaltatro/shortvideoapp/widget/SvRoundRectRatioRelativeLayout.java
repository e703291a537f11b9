/*
 * A RelativeLayout that measures itself at an exact size once setSize is given two positive
 * values, and otherwise measures as usual.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A panel whose size can be fixed from code (setSize); until then it measures as usual.
 */
public class SvRoundRectRatioRelativeLayout extends RelativeLayout {
    private int fixedWidth;
    private int fixedHeight;

    public SvRoundRectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        // Only stores the size; the next measure pass applies it.
        fixedWidth = width;
        fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be positive, so setSize(0, 0) or any non-positive value returns to
        // normal measuring; setSize(300, 400) makes it exactly 300 by 400 px whatever the parent
        // asks.
        if (fixedWidth > 0 && fixedHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
