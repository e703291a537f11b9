/*
 * No-op SurfaceTextureListener, so subclasses override only the callbacks they need, as
 * PublishDelegate does for updates and destruction.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.e;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class EmptySurfaceListener implements TextureView.SurfaceTextureListener {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
