/*
 * Callback receiving the SurfaceTexture that has a new frame; no player is passed.
 */
package com.zaltatro.shortvideo.media.player.listener;

import android.graphics.SurfaceTexture;

public interface OnSurfaceTextureUpdatedListener {
    void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
}
