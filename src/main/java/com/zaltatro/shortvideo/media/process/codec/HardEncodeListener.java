/*
 * Calls arrive on the thread that drives the encoder. The ByteBuffer is valid only during
 * onEncodeOutputBuffer, because the encoder releases it right after. errorId is -1 when codec
 * creation fails.
 */
package com.zaltatro.shortvideo.media.process.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives what the hardware encoder makes: its output format, each encoded buffer, the end of
 * input, errors.
 */
public interface HardEncodeListener {
    void onEncodeOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, long encodeStartPtsNanos,
                              long avPtsNanos, MediaFormat format);

    void onEncoderFormatChanged(MediaFormat format);

    void onEndOfInputStream();

    void onError(long errorId, String message);
}
