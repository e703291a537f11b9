/*
 * Sizes a GL surface to a fixed video frame instead of the size its parent offers. The
 * constructors preset a 9:16 portrait size from the display width. setSizeMode and fitToVideoSize
 * replace the stored width and height, and onMeasure imposes them whenever fixSize is set.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.module.player.helper.VideoViewResizeHelper;

public class ShortVideoGLSurfaceView extends GLSurfaceView implements VideoSizeController {

    private int videoWidth;
    private int videoHeight;
    /**
     * When false, onMeasure keeps the size measured by the superclass.
     */
    private boolean fixSize = true;

    public ShortVideoGLSurfaceView(Context context) {
        super(context);
        setSizeMode(0);
    }

    public ShortVideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSizeMode(0);
    }

    public void setFixSize(boolean fix) {
        this.fixSize = fix;
    }

    @Override
    public boolean fitToVideoSize(int newWidth, int newHeight) {
        // Turns fixed sizing back on, even when no new size is applied below.
        fixSize = true;
        int[] size = VideoViewResizeHelper.computeSize(this, newWidth, newHeight);
        if (size != null && size.length>=2) {
            newWidth = size[0];
            newHeight = size[1];
            // Relayouts only on a real, non-zero change; an equal or zero size returns false and
            // leaves the stored size as it was.
            if ((videoWidth != newWidth || videoHeight != newHeight) && newWidth != 0 && newHeight != 0) {
                videoWidth = newWidth;
                videoHeight = newHeight;
                requestLayout();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSizeMode(int mode) {
        // Mode 1 takes the screen size; if either side is 0, fixed sizing is switched off so the
        // view falls back to normal measuring.
        if (mode == 1) {//全屏显示
            int[] size = VideoViewResizeHelper.getScreenSize();
            if (size.length >= 2) {
                videoWidth = size[0];
                videoHeight = size[1];
                if (videoWidth == 0 || videoHeight == 0) {
                    fixSize = false;
                }
            }
        } else {//保持9：16比例
            videoWidth = DeviceUtils.getDisplayWidth(AppManager.getApplication());
            // Height for a 9:16 frame: a 1080-pixel width gives round(1080 * 16 / 9.0) = 1920.
            videoHeight = Math.round(videoWidth * 16 / 9.0f);
            if (videoWidth == 0 || videoHeight == 0) {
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
        if (fixSize) {
            // Replaces the superclass result, so the parent's measure specs are ignored.
            setMeasuredDimension(videoWidth, videoHeight);
        }
    }

}
