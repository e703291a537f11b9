/*
 * Owns a MediaCodec H.264 encoder fed through its input Surface. initialized builds and starts the
 * codec, but nothing is handed on until start sets mStartRecording. Each encode call then drains
 * ready output without blocking. With endOfStream it instead signals the end of input and drains
 * until the end-of-stream buffer, which clears mStartRecording again. Codec config output is split
 * into sps and pps for getFormatInfo; every other chunk is copied and passed to the data callback
 * with a nanosecond time. handleSyncFrame counts frames and forces a key frame every gopSize
 * frames.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MediaCodec H.264 encoder behind HardVideoEncoderWrapper: frames are drawn into its input
 * surface and each encoded chunk goes to the data callback.
 */
public class VideoEncoderCore {
    private static final String TAG = VideoEncoderCore.class.getSimpleName();
    private static final String MIME_TYPE = "video/avc";
    /**
     * The wait for each dequeue, 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private IEncoderDataCallback mEncoderCallback;
    private VideoStreamFormat mFormat;
    /**
     * The headers including their start codes, null until the first config buffer has been parsed.
     */
    private byte[] mSps;
    private byte[] mPps;
    /**
     * Frames counted since the last forced key frame; only handleSyncFrame resets it.
     */
    private int mFramesSinceSync;
    /**
     * Gates encode: false after initialized and after the end-of-stream buffer, true after start.
     */
    private boolean mStartRecording;

    public void setEncoderDataCallback(IEncoderDataCallback callback) {
        mEncoderCallback = callback;
    }

    public void initialized(VideoStreamFormat format) throws IOException {
        mFormat = format;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, format.width, format.height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, format.bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, format.frameRate);
        // gopSize is counted in frames; whole seconds go to the codec, a shorter gop gives key
        // frames only.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, format.frameRate > 0 ? format.gopSize / format.frameRate : 0);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must come between configure and start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mStartRecording = false;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void start() {
        mStartRecording = true;
    }

    /**
     * Only the recording flag decides; the timestamp is not read.
     */
    public boolean canEncode(long timestamp) {
        return mStartRecording;
    }

    /**
     * Asks the codec for a key frame once gopSize frames have gone since the last one.
     */
    public void handleSyncFrame() {
        if (mEncoder == null || mFormat == null) {
            return;
        }
        // The pre-increment counts this frame first. For example, with gopSize 30 the 30th call
        // asks for a key frame, then every 30th call after it. A gopSize of 0 or less asks on
        // every call.
        if (++mFramesSinceSync >= mFormat.gopSize) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(params);
            mFramesSinceSync = 0;
        }
    }

    /**
     * Hands on what the codec has encoded; at the end of the stream it drains the codec fully.
     */
    public void encode(boolean endOfStream, long timestamp) {
        // Before start, or after the end of stream, nothing is drained, not even the end-of-stream
        // request. So endOfStream before start never signals the codec.
        if (mEncoder == null || !mStartRecording) {
            return;
        }
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // Without endOfStream, an empty codec ends the loop; with it, polling continues until
            // the end-of-stream buffer. Other negative codes, such as a format change, fall
            // through and the loop polls again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index >= 0) {
                ByteBuffer buffer = mEncoder.getOutputBuffer(index);
                if (buffer != null && mBufferInfo.size > 0) {
                    // Each chunk is copied into a new array so that the codec buffer can be
                    // released right after.
                    byte[] data = new byte[mBufferInfo.size];
                    buffer.position(mBufferInfo.offset);
                    buffer.get(data);
                    // Config output (sps and pps) is kept for getFormatInfo and never sent to the
                    // callback.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        readHeaders(data);
                    } else if (mEncoderCallback != null) {
                        boolean sync = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        // presentationTimeUs times 1000 gives nanoseconds; for example, 33333
                        // becomes 33333000.
                        mEncoderCallback.encoderDataCallback(data, 0, data.length, mFormat.width, mFormat.height,
                                sync, mBufferInfo.presentationTimeUs * 1000);
                    }
                }
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Clearing the flag makes later encode calls return until start is called
                    // again.
                    mStartRecording = false;
                    break;
                }
            }
        }
    }

    // The config buffer holds the sps then the pps, each after a 00 00 00 01 start code.
    private void readHeaders(byte[] config) {
        int second = -1;
        // The search starts at 4 to skip the first start code, and the first later 00 00 00 01
        // splits the buffer. For example, a 20-byte config whose second code sits at 14 gives a
        // 14-byte sps and a 6-byte pps, both keeping their start codes.
        for (int i = 4; i + 3 < config.length; i++) {
            if (config[i] == 0 && config[i + 1] == 0 && config[i + 2] == 0 && config[i + 3] == 1) {
                second = i;
                break;
            }
        }
        // Without a second start code, the stored headers stay as they were, null if never set.
        if (second < 0) {
            SVLog.e(TAG, "no pps in codec config");
            return;
        }
        mSps = new byte[second];
        System.arraycopy(config, 0, mSps, 0, second);
        mPps = new byte[config.length - second];
        System.arraycopy(config, second, mPps, 0, mPps.length);
    }

    /**
     * The caller's arrays must be at least as long as the headers, or arraycopy throws. For
     * example, an sps of 14 and a pps of 6 return (14 << 32) + 6 = 60129542150.
     */
    public long getFormatInfo(byte[] sps, byte[] pps) {
        if (mSps == null || mPps == null) {
            return 0;
        }
        System.arraycopy(mSps, 0, sps, 0, mSps.length);
        System.arraycopy(mPps, 0, pps, 0, mPps.length);
        return ((long) mSps.length << 32) + mPps.length;
    }

    public void release() {
        if (mEncoder != null) {
            // stop can throw IllegalStateException when the codec is in a wrong state. The error
            // is logged, and release still runs.
            try {
                mEncoder.stop();
            } catch (IllegalStateException e) {
                SVLog.e(TAG, "stop encoder error:" + e.getMessage());
            }
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
    }
}
