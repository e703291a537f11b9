package com.zaltatro.shortvideo.media.record.codec;

/**
 * Size, bit rate (bit/s), frame rate and GOP of the video stream an encoder makes.
 */
public class VideoStreamFormat {
    public int width;
    public int height;
    public int bitRate;
    public int frameRate;
    public int gopSize;
}
