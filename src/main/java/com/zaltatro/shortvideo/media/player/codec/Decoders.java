/*
 * Groups the decoders of one clip and drives them together, remembering the last added video or
 * picture decoder and the last added audio decoder alongside the full list. decodeFrame pumps
 * every decoder in list order. Audio and other non-video output is rendered at once, video output
 * is returned to the caller, and each decoder is then refilled with input until it accepts no
 * more. Seeks offset positions by the minimum PTS values given to setMinPts. Release releases only
 * audio decoders before clearing every reference.
 */
package com.zaltatro.shortvideo.media.player.codec;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Decoders {
    private static final String TAG = Decoders.class.getSimpleName();
    private List<IDecoder> mDecodersList = null;
    private IDecoder mVideoDecoder = null;
    private IDecoder mAudioDecoder = null;
    private long mAudioMinPTS = 0;
    private long mVideoMinPTS = 0;
    private IDecoder mVideoDecoderForTransition = null;

    public Decoders() {
        mDecodersList = new ArrayList<IDecoder>();
    }

    public void addDecoder(IDecoder decoder) {
        mDecodersList.add(decoder);
        // A later video or picture decoder takes over the slot, but the earlier one stays in the
        // list.
        if (decoder instanceof VideoDecoder) {
            mVideoDecoder = decoder;
        } else if (decoder instanceof PictureDecoder) {
            mVideoDecoder = decoder;
        } else if (decoder instanceof AudioDecoder) {
            mAudioDecoder = (AudioDecoder)decoder;
        }
    }

    public void removeDecoder(IDecoder decoder) {
        if (decoder.equals(mAudioDecoder)) {
            mAudioDecoder = null;
        }
        if (decoder.equals(mVideoDecoder)) {
            mVideoDecoder = null;
        }
        mDecodersList.remove(decoder);
    }

    public List<IDecoder> getDecoders() {
        return mDecodersList;
    }

    public IDecoder getVideoDecoder() {
        return mVideoDecoder;
    }

    public IDecoder getAudioDecoder() {
        return mAudioDecoder;
    }

    /**
     * With block true, passes repeat until a video frame arrives or every decoder reports output
     * EOS; with block false, only one pass is made. An empty list with block true counts as EOS at
     * once (0 equals size 0) and returns null.
     */
    public FrameInfo decodeFrame(boolean block) {
        boolean isEOS = false;
        FrameInfo targetFrame = null;
        while (true) {
            FrameInfo frame = null;
            int eosCount = 0;
            for (IDecoder decoder : mDecodersList) {
                while (true) {
                    frame = decoder.dequeueDecodedFrame();
                    if (frame == null) {
                        break;
                    }
                    // Only one video frame is taken per call; further decoded video frames wait in
                    // the decoder for the next call.
                    if (decoder == mVideoDecoder) {
                        targetFrame = frame;
                        break;
                    }
                    decoder.renderFrame(frame);
                }
                // Keeps feeding input until queueSampleToCodec returns false.
                while (decoder.queueSampleToCodec(false))
                    ;

                if (decoder.isOutputEos()) {
                    ++eosCount;
                }
            }
            // Checked before EOS, so a final video frame is still returned when every decoder
            // reaches EOS in the same pass.
            if (targetFrame != null) {
                break;
            }
            if (!block) {
                break;
            }
            if (eosCount == mDecodersList.size()) {
                isEOS = true;
                break;
            }
        }
        if (isEOS) {
            SVLog.i(TAG, "EOS NULL");
        }
        return targetFrame;
    }

    /**
     * Drains and renders audio output, then refills audio input, without touching video.
     */
    public void decodeAudioFrame() {
        if (mAudioDecoder != null) {
            while (true) {
                FrameInfo frame = mAudioDecoder.dequeueDecodedFrame();
                if (frame == null) {
                    break;
                }
                mAudioDecoder.renderFrame(frame);
            }
            while (mAudioDecoder.queueSampleToCodec(false))
                ;
        }
    }

    public void release() {
        SVLog.i(TAG, "Decoders.release begin!");
        for (IDecoder decoder : mDecodersList) {
            try {
                // Only audio decoders are released here; other decoders are just dropped from the
                // list.
                if (decoder instanceof AudioDecoder) {
                    decoder.release();
                }
            } catch (Exception e) {
                SVLog.e(TAG, "[exception] release failed" + e.toString());
            }
        }
        mAudioDecoder = null;
        mVideoDecoder = null;
        mDecodersList.clear();
        SVLog.i(TAG, "Decoders.release done!!");
    }

    /**
     * Audio seeks to mAudioMinPTS + position, and video adds mVideoMinPTS only for a nonzero
     * position, so 0 stays 0. With audio listed before video, mins 1000 and 2000 and position 500
     * give audio 1500 and video 2500. position is reassigned, so decoders later in the list see
     * the offset value. Returns the frame from the last non-audio decoder.
     */
    public FrameInfo seekTo(long position) throws IOException {
        FrameInfo info = null;
        for (IDecoder decoder : mDecodersList) {
            if (decoder instanceof AudioDecoder) {
                decoder.seekTo(mAudioMinPTS + position);
            } else if (decoder instanceof VideoDecoder) {
                if (position != 0) {
                    position = position + mVideoMinPTS;
                }
                info = decoder.seekTo(position);
            } else {
                info = decoder.seekTo(position);
            }
        }
        return info;
    }

    public void renderFrames() {
        for (IDecoder decoder : mDecodersList) {
            decoder.renderFrame();
        }
    }

    public void dismissFrames() {
        for (IDecoder decoder : mDecodersList) {
            decoder.dismissFrame();
        }
    }

    /**
     * Smallest PTS over the decoders, skipping Long.MIN_VALUE; gives Long.MAX_VALUE when the list
     * is empty or every decoder is skipped.
     */
    public long getCurrentDecodingPTS() {
        long pts = Long.MAX_VALUE;
        for (IDecoder decoder : mDecodersList) {
            long componentPTS = decoder.getCurrentDecodingPTS();
            if (componentPTS == Long.MIN_VALUE) {
                continue;
            }
            if (pts > componentPTS) {
                pts = componentPTS;
            }
        }
        return pts;
    }

    /**
     * PTS of the first video or picture decoder in list order, or 0 if there is none.
     */
    public long getCurrentVideoDecodingPTS() {
        long pts = 0;
        for (IDecoder decoder : mDecodersList) {
            pts = decoder.getCurrentDecodingPTS();
            if (decoder instanceof VideoDecoder) {
                return pts;
            } else if (decoder instanceof PictureDecoder) {
                return pts;
            }
        }
        return 0;
    }

    /**
     * Also true for an empty list, since 0 equals size 0.
     */
    public boolean isEOS() {
        boolean isEOS = false;
        int eosCount = 0;
        for (IDecoder decoder : mDecodersList) {
            if (decoder.isOutputEos()) {
                ++eosCount;
            }
        }
        if (eosCount == mDecodersList.size()) {
            isEOS = true;
        }
        return isEOS;
    }

    public void setMinPts(long audioMinPTS, long videoMinPTS) {
        this.mAudioMinPTS = audioMinPTS;
        this.mVideoMinPTS = videoMinPTS;
    }

    /**
     * Whatever the inputs, the frame is marked to be shown with surfaceindex -1 and rendered on
     * the current video decoder; a null frame or no video decoder throws.
     */
    public void renderVideoFrame(FrameInfo frame, List<SourceInfo> sourceInfos) {
        if (sourceInfos == null || mVideoDecoderForTransition == null) {
            frame.needShowImage = true;
            frame.surfaceindex = -1;
            mVideoDecoder.renderFrame(frame);

        } else {
            frame.needShowImage = true;
            frame.surfaceindex = -1;
            mVideoDecoder.renderFrame(frame);
        }
    }

    public void setVideoDecoderForTransition(IDecoder decoder) {
        this.mVideoDecoderForTransition = decoder;
    }

    public IDecoder getVideoDecoderForTransition() {
        return mVideoDecoderForTransition;
    }

    /**
     * Replaces the video slot and appends the new decoder to the end of the list; the old decoder
     * is removed but not released. A null playInfo or decoder changes nothing.
     */
    public void swapVideoDecoder(VideoLoad.PlayInfo playInfo) {
        if (playInfo == null || playInfo.mVideoDecoder == null) {
            return;
        }
        mDecodersList.remove(mVideoDecoder);
        mVideoDecoder = playInfo.mVideoDecoder;
        mDecodersList.add(mVideoDecoder);
    }
}
