/*
 * Makes the GLSurfaceView measure itself to the screen size reported by VideoViewResizeHelper,
 * whatever the parent's measure specs are. setFixSize(false), or a zero width or height from the
 * helper, leaves the normal GLSurfaceView measurement in place.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zaltatro.shortvideoapp.module.player.helper.VideoViewResizeHelper;

public class RecordGLSurfaceView extends GLSurfaceView {

    private int fixedWidth;
    private int fixedHeight;
    private boolean fixSize = true;

    public RecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFixedSize();
    }

    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
    }

    private void readFixedSize() {
        int[] size = VideoViewResizeHelper.getScreenSize();
        // With fewer than two entries, neither size field is set and fixSize keeps its current
        // value.
        if (size.length >= 2) {
            fixedWidth = size[0];
            fixedHeight = size[1];
            if (fixedWidth == 0 || fixedHeight == 0) {
                fixSize = false;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super still runs first; when fixSize holds, its result is replaced by the stored screen
        // size.
        if (fixSize) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        }
    }

}
