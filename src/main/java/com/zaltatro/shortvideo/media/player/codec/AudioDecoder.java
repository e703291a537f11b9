/*
 * Decodes one track of a MediaExtractor through the base decoder and hands each decoded frame's
 * bytes and timestamp to an AudioPlayback. The playback is re-initialised whenever the codec is
 * configured or reports a new output format. Format changes that arrive through the codec's
 * callback are posted to a Handler on the thread that built this decoder, so that init runs on
 * that thread. Release clears any of those posts still pending.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.player.IFormatChangedCallback;

import java.io.IOException;

public class AudioDecoder extends MediaDecoder implements IDecoder {
    private AudioPlayback mAudioPlayback = null;
    private Handler mHandler = null;
    /**
     * Posts instead of calling init directly, so init runs on the constructing thread's looper and
     * not on the thread that invoked the callback.
     */
    IFormatChangedCallback mFormatChangedCallback = new IFormatChangedCallback() {
        @Override
        public void onFormatChanged(final MediaFormat mFormat) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAudioPlayback != null) {
                        mAudioPlayback.init(mFormat);
                    }
                }
            });
        }
    };

    public AudioDecoder(MediaExtractor extractor, int track, AudioPlayback playback) throws IOException {
        super(extractor, track, 1);
        // Looper.myLooper() returns null on a thread without a looper, and the Handler constructor
        // then throws, so this decoder must be built on a looper thread.
        mHandler = new Handler(Looper.myLooper());
        mAudioPlayback = playback;
        mCodec.setFormatChangedCallback(mFormatChangedCallback);
        reinitCodec();
    }

    @Override
    protected void configureCodec(ICodec codec, MediaFormat format) {
        super.configureCodec(codec, format);
        if (mAudioPlayback != null) {
            mAudioPlayback.init(format);
        }
    }

    @Override
    public void renderFrame(FrameInfo info) {
        // When playback or info is null, the frame is neither written nor released.
        if (mAudioPlayback != null && info != null) {
            mAudioPlayback.write(info.data, info.ptsUs);
            releaseFrame(info);
        }
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        if (mAudioPlayback != null) {
            mAudioPlayback.init(format);
        }
    }

    @Override
    public void release() {
        super.release();
        // Drops init runnables still queued, so none of them runs after release.
        mHandler.removeCallbacksAndMessages(null);
    }
}
