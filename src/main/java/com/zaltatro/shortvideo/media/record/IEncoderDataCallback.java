/*
 * pSync marks a key frame. VideoEncoderCore passes the timestamp in nanoseconds, the codec's
 * microseconds times 1000.
 */
package com.zaltatro.shortvideo.media.record;

/**
 * Receives each encoded video chunk (H.264) of a recording.
 */
public interface IEncoderDataCallback {
    void encoderDataCallback(byte[] data, int offset, int size, int width, int height, boolean pSync, long timestamp);
}
