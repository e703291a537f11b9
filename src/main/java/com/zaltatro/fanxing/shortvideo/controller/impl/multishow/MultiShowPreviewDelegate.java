/*
 * Sets up a preview area whose ratio layout and GL surface follow a fixed-size setting, taken from
 * the constructor flag and later from FlagHolder events. It creates no player view, and its
 * playback callbacks and bindEntity do nothing.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c.FlagHolder;
import com.zaltatro.shortvideoapp.common.SVBasePlayerViewDelegate;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.widget.RatioFrameLayout;
import com.zaltatro.shortvideoapp.widget.RatioGLSurfaceView;
import com.zaltatro.svplayer.api.SVPlayerView;

public class MultiShowPreviewDelegate extends SVBasePlayerViewDelegate {
    private boolean fixSize;

    public MultiShowPreviewDelegate(Activity act, boolean fixSize) {
        super(act);
        this.fixSize = fixSize;
    }

    private GLSurfaceView glSurfaceView;
    private RatioFrameLayout ratioLayout;

    @Override
    public void initView(View rootView) {
        // Unlike the player delegate, the base initView runs before the views are looked up here.
        super.initView(rootView);
        ratioLayout = rootView.findViewById(R.id.b3w);
        glSurfaceView = (GLSurfaceView) rootView.findViewById(R.id.b40);
        ratioLayout.setFixSize(fixSize);
        if (glSurfaceView instanceof RatioGLSurfaceView) {
            ((RatioGLSurfaceView) glSurfaceView).setFixSize(fixSize);
        }
    }


    /**
     * Both views get the same value, enabled only when the event flag and the constructor flag are
     * both true.
     */
    public void onEventMainThread(FlagHolder flagHolder) {
        if (flagHolder != null && ratioLayout != null) {
            ratioLayout.setFixSize(flagHolder.enabled & fixSize);
            if (glSurfaceView instanceof RatioGLSurfaceView) {
                ((RatioGLSurfaceView) glSurfaceView).setFixSize(flagHolder.enabled & fixSize);
            }
        }
    }

    @Override
    public SVPlayerView createPlayerView() {
        // No player view is created; this delegate only manages the preview surface's sizing.
        return null;
    }

    @Override
    public void onFirstFrameRendered() {

    }

    @Override
    public void showCover() {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onPlayerPrepared() {

    }

    public void bindEntity(SVMultiShowVideoEntity entity) {

    }

    @Override
    public void clearPrepared() {

    }

    @Override
    public void onPlayError(int what, int extra) {

    }


}
