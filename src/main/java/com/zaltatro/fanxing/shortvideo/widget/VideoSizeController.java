package com.zaltatro.fanxing.shortvideo.widget;

/**
 * A video surface that sizes itself to the video (9:16 or full screen).
 */
public interface VideoSizeController {
    /**
     * Returns true when the view took a new size and asked for a layout.
     */
    boolean fitToVideoSize(int width, int height);

    /**
     * 1 fills the screen; any other mode keeps 9:16 at the display width.
     */
    void setSizeMode(int mode);
}
