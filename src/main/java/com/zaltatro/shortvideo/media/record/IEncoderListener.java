/*
 * A single-method callback carrying only an integer error code, with no message or exception.
 */
package com.zaltatro.shortvideo.media.record;

/**
 * Told when a video encoder cannot be made or fails (error code).
 */
public interface IEncoderListener {
    void onError(int error);
}
