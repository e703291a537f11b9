/*
 * Implementers take either the origin or the video's width and height as their layout input.
 */
package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A video view that lays itself out for the video it shows: by the session's origin, or by the
 * video's own width and height.
 */
public interface AdjustableVideoView {
    void setOrigin(int origin);

    void setVideoSize(int width, int height);
}
