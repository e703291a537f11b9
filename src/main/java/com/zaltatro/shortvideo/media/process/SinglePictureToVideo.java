/*
 * Turns one image file into an MP4 video by encoding the same OpenGL texture repeatedly through a
 * hardware encoder and muxing what it produces. executeAsync posts tasks to a GlManager in a fixed
 * order: a setup task that decodes the bitmap, configures a 20 Mbps encoder, opens the MediaMuxer
 * and uploads the texture; then one task per frame interval until the duration is reached; then a
 * teardown task; and finally it quits the manager. Encoded samples come back through
 * mEncodeListener. Samples that arrive before the encoder reports its format are copied into a
 * pending buffer and replayed once the muxer track exists. The shared mFailed and mMuxerStarted
 * flags decide whether teardown reports success or failure.
 */
package com.zaltatro.shortvideo.media.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.codec.AbstractTextureMoiveEncoder;
import com.zaltatro.shortvideo.media.process.codec.GlManager;
import com.zaltatro.shortvideo.media.process.codec.HardEncodeListener;
import com.zaltatro.shortvideo.media.process.codec.VideoEncoderConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SinglePictureToVideo {
    public static final String TAG = SinglePictureToVideo.class.getSimpleName();
    /**
     * Capacity of the direct buffer that holds samples arriving before the muxer starts: 1024*64 =
     * 65,536 bytes.
     */
    private static final int BUFFER_SIZE = 1024*64;

    public enum SampleType {
        VIDEO,
        AUDIO
    }

    /**
     * Holds the size, timestamp and flags of a sample copied into the pending buffer, so a
     * BufferInfo can be rebuilt when that sample is replayed.
     */
    public static class SampleInfo {
        private final SampleType mSampleType;
        private final int mSize;
        private final long mPresentationTimeUs;
        private final int mFlags;

        private SampleInfo(SampleType sampleType, int size, MediaCodec.BufferInfo bufferInfo) {
            mSampleType = sampleType;
            mSize = size;
            mPresentationTimeUs = bufferInfo.presentationTimeUs;
            mFlags = bufferInfo.flags;
        }

        /**
         * offset is where this sample begins inside the concatenated pending buffer.
         */
        private void writeToBufferInfo(MediaCodec.BufferInfo bufferInfo, int offset) {
            bufferInfo.set(offset, mSize, mPresentationTimeUs, mFlags);
        }
    }

    private String mOutputPath;
    private MediaMuxer mMediaMuxer;
    private String mBitmapPath;
    private int mBitmapWidth,mBitmapHeight;
    IProcessCallback mProcessCallback;
    /**
     * Entries are kept in the same order as their bytes in mByteBuffer, which the replay loop
     * depends on.
     */
    private final List<SampleInfo> mSampleInfoList;
    private boolean mMuxerStarted;
    private ByteBuffer mByteBuffer;
    private int mVideoTrackIndex;
    /**
     * Duration in seconds; the frame loop compares it against nanosecond timestamps.
     */
    private float mDurationS;
    private int mFrameRate;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mTextureId;
    /**
     * Timestamp of the next frame to post, advanced once per frame by the loop in executeAsync.
     */
    private long mPtsNanos = 0;
    VideoEncoderConfig mEncodeconfig;
    GlManager mGlManager;
    AbstractTextureMoiveEncoder mEncoder;
    private MediaFormat mVideoFormat;
    /**
     * Volatile so a write made in a posted task or listener callback is visible to whichever
     * thread later reads it in teardown.
     */
    private volatile boolean mFailed;


    public SinglePictureToVideo(
            String mBitmapPath,
            String mOutputPath,
            IProcessCallback processCallback) {
        this.mFrameRate = 10;
        this.mBitmapPath = mBitmapPath;
        this.mOutputPath = mOutputPath;
        this.mProcessCallback = processCallback;

        this.mSampleInfoList = new ArrayList<>();
    }

    /**
     * Must run before executeAsync; otherwise the encode size stays 0x0 and the duration stays 0,
     * which yields a single frame.
     */
    public void setParams(int frameRate,int outputWidth,int outputHeight,float duration){
        this.mFrameRate = frameRate;
        this.mOutputWidth = outputWidth;
        this.mOutputHeight = outputHeight;
        this.mDurationS = duration;
    }

    public void executeAsync() {
       SVLog.i(TAG,"executeAsync");

        mGlManager = new GlManager();
        mGlManager.post(new Runnable()
        {
            @Override
            public void run()
            {
                FileInputStream mInput;
                try {
                    // If the file cannot be opened, mFailed is set and mEncoder stays null, so
                    // every frame task returns early and teardown reports failure.
                    mInput = new FileInputStream(mBitmapPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    SVLog.e(TAG,"eglSetup error:" + e.getMessage());
                    mFailed = true;
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(mInput);
                mBitmapWidth = bitmap.getWidth();
                mBitmapHeight = bitmap.getHeight();

                mEncodeconfig = new VideoEncoderConfig();
                mEncodeconfig.setEncodeSize(mOutputWidth,mOutputHeight);
                mEncodeconfig.setBitRate(20*1000*1000);
                mEncodeconfig.setFrameRate(mFrameRate);
                try {
                    mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    SVLog.e(TAG,"init muxer error:" + e.getMessage());
                    e.printStackTrace();
                    mFailed = true;
                    bitmap.recycle();
                    return;
                }
                mEncoder = new AbstractTextureMoiveEncoder(mGlManager,mEncodeListener);
                // The texture is created from the bitmap before the bitmap is recycled at the end
                // of this task.
                mTextureId = OpenGlUtils.loadTexture(bitmap, -1);
                mEncoder.startEncode(mEncodeconfig);

                bitmap.recycle();
            }
        });

        // A do-while posts at least one frame. At 10 fps the step is 100,000,000 ns, so a 1.5 s
        // duration gives frames at 0, 0.1 … 1.4 s, which is 15 frames. With a duration of 0 there
        // is still one frame, at 0.
        do{
            // The value is copied into a local because mPtsNanos keeps advancing before the posted
            // task runs.
            final long ptsNanos = mPtsNanos;
            mPtsNanos += 1000000000/mFrameRate;
            mGlManager.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // mEncoder is null when setup failed, so nothing is encoded.
                    if (mEncoder == null) {
                        return;
                    }
                    SampleData data = new SampleData();
                    data.mAndoridPtsNanos = ptsNanos;
                    data.mTextureId = mTextureId;
                    // An identity transform and a clip equal to the bitmap size draw the whole
                    // image unchanged.
                    android.opengl.Matrix.setIdentityM(data.mTransform, 0);
                    data.mWidth = mBitmapWidth;
                    data.mHeight = mBitmapHeight;
                    data.mClipWidth = mBitmapWidth;
                    data.mClipHeight = mBitmapHeight;
                    mEncoder.encodeFrame(data,-1,-1);
                }
            });
        } while (mPtsNanos < mDurationS * 1000 * 1000 * 1000);


        mGlManager.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mEncoder != null) {
                    mEncoder.releaseEncoder();
                }
                if (mMediaMuxer != null) {
                    // MediaMuxer.stop throws if the muxer was never started, so it is only called
                    // when the encoder delivered a format.
                    if (mMuxerStarted) {
                        mMediaMuxer.stop();
                    }
                    mMediaMuxer.release();
                }
                SVLog.i(TAG,"executeAsync end");
                // Success requires both that no error was flagged and that the muxer started;
                // otherwise the callback gets onFailure.
                if (mProcessCallback != null && !mFailed && mMuxerStarted) {
                    mProcessCallback.onSuccess();
                } else if (mProcessCallback != null) {
                    mProcessCallback.onFailure();
                }
            }
        });

        mGlManager.quit();
    }

    HardEncodeListener mEncodeListener = new HardEncodeListener()
    {
        @Override
        public void onEncodeOutputBuffer(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo, long mEncodeStartAndroidPtsNanos, long mAvPtsNanos, MediaFormat mediaFormat)
        {
            if (mMuxerStarted) {
                mMediaMuxer.writeSampleData(mVideoTrackIndex, bb, bufferInfo);
            } else {
                // Buffer samples until the muxer track is known
                bb.limit(bufferInfo.offset + bufferInfo.size);
                // Setting the limit and position narrows bb to [offset, offset+size), so put
                // copies only this sample's bytes, appended after any earlier ones.
                bb.position(bufferInfo.offset);
                if(mByteBuffer == null) {
                    // The pending buffer is allocated lazily, on the first sample that arrives
                    // early.
                    mByteBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE).order(ByteOrder.nativeOrder());
                }
                mByteBuffer.put(bb);
                mSampleInfoList.add(new SampleInfo(SampleType.VIDEO, bufferInfo.size, bufferInfo));
            }

        }

        @Override
        public void onEncoderFormatChanged(MediaFormat mNewFormat)
        {
            // Adds the video track, starts the muxer, then writes out every buffered sample in
            // arrival order.
            mVideoFormat = mNewFormat;
            mVideoTrackIndex = mMediaMuxer.addTrack(mVideoFormat);
            mMediaMuxer.start();
            mMuxerStarted = true;
            // If no sample arrived early, a zero-capacity buffer keeps flip and limit valid, and
            // the loop writes nothing.
            if (mByteBuffer == null) {
                mByteBuffer = ByteBuffer.allocate(0);
            }
            // Flipping sets the limit to the number of bytes stored and the position to 0, ready
            // for reading.
            mByteBuffer.flip();
            Log.v(TAG, "Output format determined, writing " + mSampleInfoList.size() +
                    " samples / " + mByteBuffer.limit() + " bytes to muxer.");
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Offsets accumulate. For example, samples of 500 and 300 bytes are replayed at
            // offsets 0 and 500.
            int offset = 0;
            for (SampleInfo sampleInfo : mSampleInfoList) {
                sampleInfo.writeToBufferInfo(bufferInfo, offset);
                mMediaMuxer.writeSampleData(mVideoTrackIndex, mByteBuffer, bufferInfo);
                offset += sampleInfo.mSize;
            }
            mSampleInfoList.clear();
            // Later samples skip buffering because mMuxerStarted is now true.
            mByteBuffer = null;
        }

        @Override
        public void onEndOfInputStream()
        {

        }

        @Override
        public void onError(long eid, String errMsg) {
            SVLog.e(TAG, "eid:" + eid + ", errMsg:" + errMsg);
            // Only flags the error; teardown then reports onFailure.
            mFailed = true;
        }
    };


}
