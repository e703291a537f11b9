/*
 * Mutable settings that AbstractTextureMoiveEncoder.startEncode reads through all four getters
 * into its MediaFormat. Nothing is checked here: fields left unset stay 0 and are passed to the
 * codec as they are.
 */
package com.zaltatro.shortvideo.media.process.codec;

/**
 * Size, bit rate (bit/s) and frame rate of an H.264 encode.
 */
public class VideoEncoderConfig {
    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mFrameRate;

    public void setEncodeSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
