/*
 * Implemented by HardVideoEncoderWrapper and SoftVideoEncoderWrapper, between which EncoderFactory
 * chooses. Recording code drives either one through these six methods, starting from the recording
 * thread's shared EGL context.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.EGLContext;

/**
 * A video encoder fed with GL textures of the recording thread.
 */
public interface IVideoEncoder {
    void create(EGLContext sharedContext);

    void start();

    void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte);

    void stop();

    boolean isReady();

    /**
     * Copies the stream headers; returns the sps length in the high and the pps length in the low
     * 32 bits, 0 when they are not known yet.
     */
    long getFormatInfo(byte[] sps, byte[] pps);
}
