/*
 * Turns one MediaExtractor track into decoded frames through an ICodec, in a pull style.
 * queueSampleToCodec moves one sample of the chosen track into a free codec input buffer.
 * dequeueDecodedFrame turns one ready output buffer into a pooled FrameInfo, and decodeFrame
 * alternates the two until a frame appears or output ends. The input and output end-of-stream
 * flags are shared state, and reinitCodec and seekTo reset them. reinitCodec must run before any
 * queueing or dequeuing, because it starts the codec and creates the buffer wrapper and
 * BufferInfo. Each frame handed out goes back through releaseFrame, renderFrame or dismissFrame.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.mediacodec.CodecBufferCompatWrapper;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class MediaDecoder {
    protected String TAG = MediaDecoder.class.getSimpleName();
    /**
     * Zero means each dequeue call passes no wait time; the loop in decodeFrame does the repeated
     * polling instead.
     */
    private static final long TIMEOUT_US = 0;
    public static final int INDEX_NONE = -1;
    /**
     * mDecodingPTS holds this value until the first non-EOS frame is dequeued, and again after
     * every reinitCodec.
     */
    public static final long PTS_NONE = Long.MIN_VALUE;
    public static final long PTS_EOS = Long.MAX_VALUE;
    private MediaExtractor mExtractor = null;
    private int mTrackIndex = INDEX_NONE;
    private MediaFormat mFormat = null;
    protected ICodec mCodec = null;
    /**
     * Stays null until reinitCodec runs, and is rebuilt on INFO_OUTPUT_BUFFERS_CHANGED; queue and
     * dequeue dereference it.
     */
    CodecBufferCompatWrapper mCodecBufferCompatWrapper = null;
    private MediaCodec.BufferInfo mBufferInfo = null;

    /**
     * Set once the extractor reports no more data, which stops further queueing; cleared only by
     * reinitCodec and seekTo.
     */
    private boolean mInputEos = false;
    /**
     * Set when the codec emits a buffer flagged END_OF_STREAM; after that dequeueDecodedFrame
     * returns null at once.
     */
    private boolean mOutputEos = false;

    protected FrameInfo mCurrentFrameInfo = null;

    private FrameInfoPool mFrameInfoPool = null;

    private long mDecodingPTS;

    /**
     * Reads the track format and creates a codec for its MIME type, but neither configures nor
     * starts it; subclasses call reinitCodec for that. A null extractor or an INDEX_NONE track
     * throws IllegalArgumentException.
     */
    public MediaDecoder(MediaExtractor extractor, int trackIndex, int type) throws
            IllegalStateException, IOException {
        TAG = this.getClass().getSimpleName();
        if (extractor == null || trackIndex == INDEX_NONE) {
            SVLog.e(TAG,"extractor is: " + extractor + " trackIndex is: " + trackIndex + " codecType is: " + type);
            throw new IllegalArgumentException("no track specified");
        }
        mExtractor = extractor;
        mTrackIndex = trackIndex;

        mFormat = mExtractor.getTrackFormat(mTrackIndex);
        final String mime = mFormat.getString(MediaFormat.KEY_MIME);
        mCodec = DecoderFactory.createDecoderByType(mime, type);

        mDecodingPTS = PTS_NONE;

        mFrameInfoPool = new FrameInfoPool();

    }

    protected void configureCodec(ICodec codec, MediaFormat format) {
        codec.configure(format, null, null, 0);
    }

    /**
     * Rereads the track format, restarts the codec with it, rebuilds the buffer wrapper and
     * BufferInfo, and clears both EOS flags. On either exception the codec is released before
     * rethrowing, so the decoder cannot be used again after a failed reinit.
     */
    protected final void reinitCodec() {
        try {
            long startTime = SystemClock.elapsedRealtime();
            mDecodingPTS = PTS_NONE;
            mFormat = mExtractor.getTrackFormat(mTrackIndex);
            // MediaCodec needs stop before configure can be called again on the same instance.
            mCodec.stop();
            configureCodec(mCodec, mFormat);
            mCodec.start();
            // Rebuilt after start so it refers to the buffers of this codec session.
            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mCodec);
            mBufferInfo = new MediaCodec.BufferInfo();
            mInputEos = false;
            mOutputEos = false;
            SVLog.i(TAG,"reinitCodec " + (SystemClock.elapsedRealtime() - startTime) + "ms");
        } catch (IllegalArgumentException iae) {
            mCodec.release();
            Log.e(TAG,"reinitCodec: invalid surface or format");
            throw iae;
        } catch (IllegalStateException ise) {
            mCodec.release();
            Log.e(TAG,"reinitCodec: illegal state");
            throw ise;
        }
    }

    /**
     * Switches to another extractor and track, then restarts the codec on that track's format.
     */
    public void reinitCodec(MediaExtractor extractor, int trackIndex) {
        if (extractor == null || trackIndex == INDEX_NONE) {
            throw new IllegalArgumentException("no track specified");
        }
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        reinitCodec();
    }

    protected final MediaFormat getFormat() {
        return mFormat;
    }

    protected final ICodec getCodec() {
        return mCodec;
    }

    protected final boolean isInputEos() {
        return mInputEos;
    }

    public boolean isOutputEos() {
        return mOutputEos;
    }

    /**
     * Advances past samples of other tracks until the extractor is on this track or has no sample
     * left (index -1); mInputEos is not changed inside the loop.
     */
    public final void skipToNextSample() {
        int trackIndex = INDEX_NONE;
        while ((trackIndex = mExtractor.getSampleTrackIndex()) != INDEX_NONE && trackIndex != mTrackIndex
                && !mInputEos) {
            mExtractor.advance();
        }
    }

    /**
     * Returns true only when a real sample of this track was queued, so callers loop on it to fill
     * every free input buffer. If the current sample belongs to another track and checkTrackIndex
     * is true, it advances and returns advance()'s result, so the loop keeps skipping. If
     * checkTrackIndex is false, it returns false and stays on that sample. It also returns false
     * when no input buffer is free.
     */
    public final boolean queueSampleToCodec(boolean checkTrackIndex) {
        boolean result = false;
        if(!mInputEos && shouldDecodeAnotherFrame()) {
            try {
                if (mExtractor.getSampleTrackIndex() != INDEX_NONE && mExtractor.getSampleTrackIndex() != mTrackIndex) {
                    return checkTrackIndex ? mExtractor.advance() : false;
                }
            } catch (IllegalStateException e) {
                SVLog.e(TAG,"queueSampleToCodec error:" + e.getMessage());
                e.printStackTrace();
                return false;
            }

            int inputBufIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = mCodecBufferCompatWrapper.getInputBuffer(inputBufIndex);
                int sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                long presentationTimeUs = 0;
                // A negative size or a sample time of -1 means the track is exhausted. An empty
                // buffer flagged END_OF_STREAM is queued so the codec can drain, and result stays
                // false.
                if (sampleSize < 0 || mExtractor.getSampleTime() == -1) {
                    mInputEos = true;
                    sampleSize = 0;
                    SVLog.i(TAG,"EOS input");
                } else {
                    result = true;
                    presentationTimeUs = mExtractor.getSampleTime();
                }

                mCodec.queueInputBuffer(inputBufIndex, 0, sampleSize,
                        presentationTimeUs, mInputEos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // Advances only after a real sample; after EOS the extractor is left where it is.
                if (!mInputEos) {
                    mExtractor.advance();
                }
            }
        }
        return result;
    }

    /**
     * Polls the codec once. A buffer index yields a FrameInfo holding that index and the data
     * narrowed to offset..offset+size. The EOS-flagged buffer is also returned as a frame, with
     * endOfStream set, and needs releasing like any other. Info codes and "try again" results
     * return null.
     */
    public FrameInfo dequeueDecodedFrame() {
        if (mOutputEos) {
            return null;
        }
        FrameInfo frame = null;
        int res = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
        if (res >= 0) {
            mOutputEos = res >= 0 ? ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) : false;
            ByteBuffer outputBuffer = mCodecBufferCompatWrapper.getOutputBuffer(res);
            // The window is set only when there is a buffer holding data; an EOS buffer with size
            // 0 is left as is.
            if (outputBuffer != null && mBufferInfo.size != 0) {
                outputBuffer.position(mBufferInfo.offset);
                outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
            }
            frame = mFrameInfoPool.newFrameInfo();
            frame.bufferIndex = res;
            frame.data = outputBuffer;
            frame.ptsUs = mBufferInfo.presentationTimeUs;
            frame.unityPtsUs = frame.ptsUs;
            frame.endOfStream = mOutputEos;
            frame.surfaceindex = -1;
            frame.needShowImage = true;

            if (frame.endOfStream) {
                SVLog.i(TAG,"EOS output");
            } else {
                // Only non-EOS frames update the decoding position, so the EOS buffer's timestamp
                // is not reported.
                mDecodingPTS = frame.ptsUs;
            }
        } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mCodec);
            SVLog.i(TAG,"output buffers have changed.");
        } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat outputFormat = mCodec.getOutputFormat();
            SVLog.i(TAG,"output format has changed to " + outputFormat);
            onOutputFormatChanged(outputFormat);
        }
        return frame;
    }

    public long getCurrentDecodingPTS() {
        return mDecodingPTS;
    }

    /**
     * Recycles only the FrameInfo; the codec buffer is not touched.
     */
    public final void releaseFrameInfo(FrameInfo frameInfo) {
        mFrameInfoPool.freeFrameInfo(frameInfo);
    }

    /**
     * Returns the output buffer without rendering, then recycles the FrameInfo; the frame must not
     * be used afterwards.
     */
    public void releaseFrame(FrameInfo frame) {
        if (frame != null) {
            mCodec.releaseOutputBuffer(frame.bufferIndex, false);
            releaseFrameInfo(frame);
        }
    }
    public void renderFrame(FrameInfo frame) {
        releaseFrame(frame);
    }
    /**
     * Clears mCurrentFrameInfo before rendering, so the same frame cannot be released twice.
     */
    public void renderFrame() {
        if (mCurrentFrameInfo != null) {
            FrameInfo frame = mCurrentFrameInfo;
            mCurrentFrameInfo = null;
            renderFrame(frame);
        }
    }

    public void dismissFrame(FrameInfo frame) {
        releaseFrame(frame);
    }

    public void dismissFrame() {
        if (mCurrentFrameInfo != null) {
            FrameInfo frame = mCurrentFrameInfo;
            mCurrentFrameInfo = null;
            dismissFrame(frame);
        }
    }

    /**
     * Each pass polls one output buffer, then queues input until no more can be queued, so the
     * codec is fed even when no frame is ready. With waitForFrame it repeats without sleeping
     * until a frame or output EOS. The EOS frame itself is returned once, and the next call
     * returns null. The returned frame also becomes mCurrentFrameInfo.
     */
    public final FrameInfo decodeFrame(boolean checkTrackIndex, boolean waitForFrame) {
        while (!mOutputEos) {
            FrameInfo frame = dequeueDecodedFrame();
            while (queueSampleToCodec(checkTrackIndex)){};

            if (frame != null) {
                mCurrentFrameInfo = frame;
                return frame;
            }

            if (!waitForFrame) {
                return null;
            }
        }
        SVLog.i(TAG,"EOS NULL");
        return null;
    }

    /**
     * For audio decoders the base seek returns null, so the current frame becomes null.
     */
    public final FrameInfo seekTo(long timeUS) throws IOException {
        mCurrentFrameInfo = seekTo(timeUS, mExtractor, mCodec);
        return mCurrentFrameInfo;
    }

    /**
     * Moves the extractor to the sync sample at or before timeUS, clears both EOS flags and
     * flushes the codec, then, for non-audio decoders, waits for the first frame. That frame sits
     * at the key frame, which can be earlier than timeUS: with key frames every 2 s, seeking to
     * 3.5 s lands at 2.0 s.
     */
    protected FrameInfo seekTo(long timeUS, MediaExtractor extractor, ICodec codec) throws IOException {

        SVLog.i(TAG,"seeking to:                 " + timeUS);
        SVLog.i(TAG,"extractor current position: " + extractor.getSampleTime());

        extractor.seekTo(timeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        SVLog.i(TAG,"extractor new position: " + extractor.getSampleTime() +
                "," + (this instanceof AudioDecoder ? "audio" : "video"));

        mInputEos = false;
        mOutputEos = false;
        // Flush drops all queued input and pending output, so buffer indices handed out before it
        // no longer refer to live buffers.
        codec.flush();

        if (this instanceof AudioDecoder) {//如果是音频的话,直接返回，不get解码后的frame
            return null;
        }

        return decodeFrame(true, true);
    }

    /**
     * Subclasses return false to stop queueing input for now.
     */
    protected boolean shouldDecodeAnotherFrame() {
        return true;
    }

    /**
     * Called on INFO_OUTPUT_FORMAT_CHANGED with the codec's new output format.
     */
    protected void onOutputFormatChanged(MediaFormat format) {
    }

    /**
     * Stops and frees the codec; no decoding call may follow.
     */
    public void release() {
        mCodec.stop();
        mCodec.release();
        SVLog.i(TAG,"decoder released");
    }
}
