/*
 * Wraps one MediaCodec decoder, made by MIME type or by the name of a software-only decoder, and
 * forwards the ICodec calls to it. dequeueOutputBuffer is the one place that adds behaviour: it
 * reports a new output format to the registered callback before returning the index.
 */
package com.zaltatro.shortvideo.media.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.zaltatro.shortvideo.media.player.IFormatChangedCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec decoder behind ICodec; it tells its format-changed callback when the output format
 * changes.
 */
public class MediaCodecWrapper implements ICodec {
    private final MediaCodec mCodec;
    private IFormatChangedCallback mFormatChangedCallback;
    /**
     * start sets this and stop clears it; release does not read it.
     */
    private boolean mStarted;

    public MediaCodecWrapper(String mime) throws IOException {
        mCodec = MediaCodec.createDecoderByType(mime);
    }

    /**
     * With softwareOnly, the platform's first software decoder of that type, when it has one.
     */
    public MediaCodecWrapper(String mime, boolean softwareOnly) throws IOException {
        // Falls back to the platform's default decoder for the type when softwareOnly is false or
        // no software decoder matches.
        String name = softwareOnly ? softwareDecoderName(mime) : null;
        mCodec = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createDecoderByType(mime);
    }

    private static String softwareDecoderName(String mime) {
        // Scans every codec, skipping encoders and those not software-only. Returns the first
        // decoder that lists mime among its types, ignoring case, or null if none does.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder() || !info.isSoftwareOnly()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info.getName();
                }
            }
        }
        return null;
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mCodec.configure(format, surface, crypto, flags);
    }

    @Override
    public void start() {
        mCodec.start();
        mStarted = true;
    }

    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        return mCodec.dequeueInputBuffer(timeoutUs);
    }

    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        mCodec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        int index = mCodec.dequeueOutputBuffer(info, timeoutUs);
        // The INFO_OUTPUT_FORMAT_CHANGED index is still returned after the callback runs, so the
        // caller's loop must not treat it as a buffer index.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && mFormatChangedCallback != null) {
            // The callback runs on the thread that called dequeueOutputBuffer.
            mFormatChangedCallback.onFormatChanged(mCodec.getOutputFormat());
        }
        return index;
    }

    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        // render true sends the buffer to the configured Surface; false just gives it back to the
        // codec.
        mCodec.releaseOutputBuffer(index, render);
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return mCodec.getInputBuffer(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return mCodec.getOutputBuffer(index);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return mCodec.getOutputFormat();
    }

    @Override
    public void setFormatChangedCallback(IFormatChangedCallback callback) {
        mFormatChangedCallback = callback;
    }

    @Override
    public void flush() {
        mCodec.flush();
    }

    /**
     * Stopping a codec that was never started does nothing.
     */
    @Override
    public void stop() {
        if (mStarted) {
            mCodec.stop();
            mStarted = false;
        }
    }

    @Override
    public void release() {
        // Releases the codec whether or not stop ran first; the wrapper cannot be used afterwards.
        mCodec.release();
    }
}
