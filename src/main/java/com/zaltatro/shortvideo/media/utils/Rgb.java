package com.zaltatro.shortvideo.media.utils;

/**
 * A background colour (0..255 a channel) of the source with index videoIndex.
 */
public class Rgb {
    private int videoIndex;
    private float r;
    private float g;
    private float b;

    public int getVideoIndex() {
        return videoIndex;
    }

    public float getR() {
        return r;
    }

    public float getG() {
        return g;
    }

    public float getB() {
        return b;
    }
}
