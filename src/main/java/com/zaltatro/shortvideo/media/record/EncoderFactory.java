/*
 * Chooses the encoder once per call. Both wrappers get the same stream format, data callback and
 * error listener, so the caller handles one IVideoEncoder whatever the flag. Nothing here falls
 * back to the other kind: an encoder that fails later reports through the listener.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.record.codec.HardVideoEncoderWrapper;
import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.SoftVideoEncoderWrapper;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

/**
 * Makes the MediaCodec (hardware) or the x264 (software) video encoder of a recording.
 */
class EncoderFactory {

    static IVideoEncoder createVideoEncoder(VideoStreamFormat format, IEncoderDataCallback callback,
                                            boolean useHardwareEncoder, IEncoderListener listener) {
        if (useHardwareEncoder) {
            return new HardVideoEncoderWrapper(format, callback, listener);
        }
        return new SoftVideoEncoderWrapper(format, callback, listener);
    }
}
