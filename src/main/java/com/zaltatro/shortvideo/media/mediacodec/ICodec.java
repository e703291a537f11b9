/*
 * Mirrors the MediaCodec calls a player makes, so a player can drive a decoder through this
 * interface. The call order follows MediaCodec: configure, start, then dequeue and queue input,
 * dequeue and release output, flush as needed, and finally stop and release.
 * setFormatChangedCallback lets an implementation report output format changes.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.zaltatro.shortvideo.media.player.IFormatChangedCallback;

import java.nio.ByteBuffer;

/**
 * A decoder with the MediaCodec calls the players use.
 */
public interface ICodec {
    void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags);

    void start();

    int dequeueInputBuffer(long timeoutUs);

    void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags);

    int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs);

    void releaseOutputBuffer(int index, boolean render);

    ByteBuffer getInputBuffer(int index);

    ByteBuffer getOutputBuffer(int index);

    MediaFormat getOutputFormat();

    void setFormatChangedCallback(IFormatChangedCallback callback);

    void flush();

    void stop();

    void release();
}
