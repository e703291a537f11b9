/*
 * Picks the decoder by one flag; callers use either kind only through IDecoder.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.mediacodec.MediacodecVideoDecoder;

/**
 * The transcode's video decoder: MediaCodec (hardware) or the native ffmpeg decoder.
 */
public class DecoderFactory {

    public static IDecoder createVideoDecoder(boolean useHardware) {
        if (useHardware) {
            return new MediacodecVideoDecoder();
        }
        // A false flag always falls through to the software decoder.
        return new SoftVideoDecoder();
    }
}
