/*
 * A GLSurfaceView that, with fix size on, derives its height from its width at 16:9 and otherwise
 * measures normally.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GL surface that, with fix size on, keeps the 9:16 shape of a portrait video.
 */
public class RatioGLSurfaceView extends GLSurfaceView {
    private boolean fixSize;

    public RatioGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixSize(boolean fixSize) {
        // Requests layout only when the value actually changes.
        if (this.fixSize != fixSize) {
            this.fixSize = fixSize;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSize) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The width spec's mode is kept and only its size is used: 720 gives 1280 and 1080
            // gives 1920, while a width of 0 gives height 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 16 / 9, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
