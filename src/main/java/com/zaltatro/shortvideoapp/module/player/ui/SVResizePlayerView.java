/*
 * Player view that sizes its surface to the screen size from VideoViewResizeHelper. The
 * constructors store that size in the inherited mSurfaceWidth/mSurfaceHeight.
 * onSurfaceTextureAvailable uses each non-zero value instead of the reported size, and onMeasure
 * forces the stored size while fixSize holds.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.zaltatro.shortvideoapp.module.player.helper.VideoViewResizeHelper;
import com.zaltatro.svplayer.api.SVPlayerView;

public class SVResizePlayerView extends SVPlayerView {


    private boolean fixSize = true;

    public SVResizePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceSize();
    }
    public SVResizePlayerView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initSurfaceSize();
    }

    private void initSurfaceSize() {
        int[] size = VideoViewResizeHelper.getScreenSize();
        // An array shorter than two leaves the surface fields as they were and fixSize true. A
        // zero width or height turns fixSize off, so onMeasure keeps the parent's measurement.
        if (size.length >= 2) {
            this.mSurfaceWidth = size[0];
            this.mSurfaceHeight = size[1];
            if (this.mSurfaceWidth == 0 || this.mSurfaceHeight == 0) {
                fixSize = false;
            }
        }
    }

    public void setFixSize(boolean fixSize) {
        this.fixSize = fixSize;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Each dimension falls back to the reported width or height separately when its stored
        // value is zero.
        super.onSurfaceTextureAvailable(surface, mSurfaceWidth != 0 ? mSurfaceWidth : width, mSurfaceHeight != 0 ? mSurfaceHeight : height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fixSize) {
            this.setMeasuredDimension(mSurfaceWidth,mSurfaceHeight);
        }
    }

}
