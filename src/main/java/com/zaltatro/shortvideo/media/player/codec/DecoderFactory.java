/*
 * Every decoder is a MediaCodecWrapper, and a process-wide switch for the stream's type decides
 * the boolean it is built with. The switches are volatile, so a change on one thread is seen by
 * later creations on other threads. Decoders that already exist keep the setting they were built
 * with.
 */
package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.mediacodec.MediaCodecWrapper;

import java.io.IOException;

/**
 * The edit player's decoders: the default (hardware) MediaCodec decoder, or a software one when
 * the player is told not to use MediaCodec for that kind of stream.
 */
public class DecoderFactory {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private static volatile boolean sUseMediacodecForVideo = true;
    private static volatile boolean sUseMediacodecForAudio = true;

    public static void setUseMediacodecForVideo(boolean enabled) {
        sUseMediacodecForVideo = enabled;
    }

    public static void setUseMediacodecForAudio(boolean enabled) {
        sUseMediacodecForAudio = enabled;
    }

    public static ICodec createDecoderByType(String mime, int type) throws IOException {
        // Any type other than TYPE_AUDIO follows the video switch.
        boolean useMediacodec = type == TYPE_AUDIO ? sUseMediacodecForAudio : sUseMediacodecForVideo;
        return new MediaCodecWrapper(mime, !useMediacodec);
    }
}
