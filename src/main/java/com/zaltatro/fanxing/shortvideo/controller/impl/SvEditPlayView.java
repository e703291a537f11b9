/*
 * Extends the edit player view with one surface-texture listener that forwards every callback,
 * first to the listener the base class had set and then to an optional external one. The
 * constructor reads the fit mode from XML attributes, then captures the base listener and installs
 * the forwarding one. Attaching to a window installs it again. Detaching removes it and drops the
 * external listener. surfaceReady is cleared whenever the source changes, playback stops or the
 * surface is destroyed.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class SvEditPlayView extends EditPlayerView {

    /**
     * Has no methods; the callback is only stored and returned.
     */
    public interface PlayViewCallback {

    }

    private PlayViewCallback callback;
    /**
     * Captured once, in the constructor, from whatever the base class installed.
     */
    private TextureView.SurfaceTextureListener originalListener;
    private TextureView.SurfaceTextureListener externalListener;
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (FxLog.enabled) {
                FxLog.debug(TAG, "onSurfaceTextureAvailable: [" + width + "," + height + "]");
            }
            if (originalListener != null) {
                originalListener.onSurfaceTextureAvailable(surface, width, height);
            }
            if (externalListener != null) {
                externalListener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (FxLog.enabled) {
                FxLog.debug(TAG, "onSurfaceTextureSizeChanged: [" + width + "," + height + "]");
            }
            if (originalListener != null) {
                originalListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
            if (externalListener != null) {
                externalListener.onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            surfaceReady = false;
            // TextureView releases the SurfaceTexture only when this returns true. Only the
            // original listener's answer is returned, and the external listener's is ignored; with
            // no original listener it returns false.
            boolean result = false;
            if (originalListener != null) {
                result = originalListener.onSurfaceTextureDestroyed(surface);
            }
            if (externalListener != null) {
                externalListener.onSurfaceTextureDestroyed(surface);
            }
            return result;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (originalListener != null) {
                originalListener.onSurfaceTextureUpdated(surface);
            }
            if (externalListener != null) {
                externalListener.onSurfaceTextureUpdated(surface);
            }
        }
    };
    private boolean surfaceReady;
    private int fitMode;

    public SvEditPlayView(Context context) {
        this(context, null);
    }

    public SvEditPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvEditPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // installSurfaceListener runs after the super constructor, so it captures the listener the
        // base class set there.
        readAttributes(context, attrs, defStyleAttr);
        installSurfaceListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSurfaceTextureListener(surfaceListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Callers must call setExternalSurfaceListener again after the view is attached again.
        externalListener = null;
        // After detach this view forwards no more events until it is attached again, when
        // onAttachedToWindow installs the listener once more.
        setSurfaceTextureListener(null);
    }

    private void installSurfaceListener() {
        originalListener = getSurfaceTextureListener();
        setSurfaceTextureListener(surfaceListener);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoEditPlayView, defStyleAttr, 0);
        // first attribute of the styleable is the fit mode, defaulting to 1
        fitMode = a.getInt(0, 1);
        setFitMode(fitMode);
        // The TypedArray is recycled once the fit mode has been read and applied.
        a.recycle();
    }

    @Override
    public void setDataSource(String filePath) {
        // Cleared before the new source is set.
        surfaceReady = false;
        super.setDataSource(filePath);
    }

    @Override
    public void stop() {
        surfaceReady = false;
        super.stop();
    }

    @Override
    public void setDataSource(List<SourceInfo> infos) {
        surfaceReady = false;
        super.setDataSource(infos);
    }

    public void setExternalSurfaceListener(TextureView.SurfaceTextureListener listener) {
        externalListener = listener;
    }

    public PlayViewCallback getCallback() {
        return callback;
    }

    public void setCallback(PlayViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void pause() {
        try {
            // Any exception from the base pause is caught and dropped, so callers never see it.
            super.pause();
        } catch (Exception e) {

        }
    }
}
