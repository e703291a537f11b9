/*
 * Receives a SurfaceTexture once it is available for drawing.
 */
package com.zaltatro.fanxing.common.videoview2.player;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureListener {
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);
}
