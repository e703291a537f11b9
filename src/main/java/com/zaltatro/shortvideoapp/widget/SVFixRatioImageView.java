/*
 * A Fresco cover view that, with fix width on, derives its height from its width at 16:9 and
 * otherwise measures normally.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A cover image that, with fix width on, keeps the 9:16 shape of a portrait video: its height
 * follows its width.
 */
public class SVFixRatioImageView extends SVFrescoImageView {
    private boolean fixWidth;

    public SVFixRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixWidth(boolean fixWidth) {
        // Requests layout only when the value actually changes.
        if (this.fixWidth != fixWidth) {
            this.fixWidth = fixWidth;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixWidth) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is forced EXACTLY from the width's size: 540 gives 960, and 200 gives 355
            // because integer division drops the fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 16 / 9, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
