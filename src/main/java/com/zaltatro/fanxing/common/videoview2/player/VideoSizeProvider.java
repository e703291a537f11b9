/*
 * Current video width and height, read by BaseGLVideoView's renderer.
 */
package com.zaltatro.fanxing.common.videoview2.player;

public interface VideoSizeProvider {

  public int getVideoWidth();

  public int getVideoHeight();

}
