/*
 * Wraps a native decoder pointer: create stores it, decode and flush pass it back, and destroy
 * frees it and resets it to 0, so calls must follow that order.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaFormat;

/**
 * Java face of the native ffmpeg video decoder of the media library.
 */
public class FfmpegDecoder {
    /**
     * Native pointer from createNative; 0 before create and after destroy.
     */
    private long mNativeDecoder;

    /**
     * codecId is the decoder's native id (6 for H.264); the format carries size and headers.
     */
    public void create(int codecId, MediaFormat format) {
        mNativeDecoder = createNative(codecId, format);
    }

    /**
     * Decodes packet into frame; a positive result means a frame came out.
     */
    public int decode(FrameInfo packet, FrameInfo frame) {
        // There is no Java-side check; the handle and both frames go straight to native code.
        return decodeNative(mNativeDecoder, packet, frame);
    }

    public void flush() {
        flushNative(mNativeDecoder);
    }

    public void destroy() {
        destroyNative(mNativeDecoder);
        mNativeDecoder = 0;
    }

    private native long createNative(int codecId, MediaFormat format);

    private native int decodeNative(long decoder, FrameInfo packet, FrameInfo frame);

    private native void flushNative(long decoder);

    private native void destroyNative(long decoder);
}
