/*
 * Presents a still picture, already held as a texture, as a video decoder of fixed length. Each
 * dequeueDecodedFrame builds a new frame for the same texture, with its timestamp one frame
 * interval later, until the timestamp reaches the duration. There is no codec or extractor, so
 * queueSampleToCodec and reinitCodec do nothing and frames are only pooled FrameInfo objects.
 * seekTo resets the running timestamp and EOS flag and prepares mCurrentFrameInfo. renderFrame
 * gives a copy to the GL manager and recycles the original.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaExtractor;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.io.IOException;

public class PictureDecoder implements IVideoDecoder {

    public static final String TAG = PictureDecoder.class.getSimpleName();

    private EditPlayerGLManager mPlayerGLManager = null;
    private long mDecodingPTSUs = 0;
    private boolean mOutputEos = false;
    private FrameInfoPool mFrameInfoPool = null;
    protected FrameInfo mCurrentFrameInfo = null;
    /**
     * Length in seconds; dequeueDecodedFrame multiplies it by 1,000,000 to compare with
     * microsecond timestamps.
     */
    float mDurations;
    private TextureInfo mTextureInfo;
    private VideoLoad mVideoLoad;
    private int mSourceIndex;
    /**
     * Frame interval in microseconds, using integer division: frameRate 30 gives 1000/30 = 33, so
     * 33000 µs. A frameRate of 0 throws ArithmeticException.
     */
    private int mFrameTimeInternalUs;

    /**
     * Builds an initial frame at pts 0 as mCurrentFrameInfo, so renderFrame() has something to
     * draw before any dequeue or seek.
     */
    public PictureDecoder(TextureInfo texture, EditPlayerGLManager playerGLManager, float durations,
                          VideoLoad videoLoad, int source, int frameRate) {
        mPlayerGLManager = playerGLManager;
        mDurations = durations;
        mFrameInfoPool = new FrameInfoPool();
        mTextureInfo = texture;
        mCurrentFrameInfo = mFrameInfoPool.newFrameInfo();
        mCurrentFrameInfo.ptsUs = 0;
        mCurrentFrameInfo.unityPtsUs = 0;
        mCurrentFrameInfo.endOfStream = mOutputEos;
        mCurrentFrameInfo.surfaceindex = -1;
        mCurrentFrameInfo.texId = mTextureInfo.mTextureID;
        mCurrentFrameInfo.width = mTextureInfo.mTextureWidth;
        mCurrentFrameInfo.height = mTextureInfo.mTextureHeight;
        mCurrentFrameInfo.rotateAngle = mTextureInfo.mRotateAngle;
        mCurrentFrameInfo.sourceIndex = source;
        mVideoLoad = videoLoad;
        mSourceIndex = source;
        mFrameTimeInternalUs = 1000 / frameRate * 1000;
    }

    @Override
    public FrameInfo dequeueDecodedFrame() {
        // Steps the timestamp before building the frame, so the first frame after construction or
        // a seek is one interval past it. At 30 fps and 2.0 s, frame 60 is at 1,980,000 µs and
        // frame 61 at 2,013,000 µs is the first flagged EOS. A frame is returned even after EOS,
        // so callers check isOutputEos.
        mDecodingPTSUs += mFrameTimeInternalUs;
        FrameInfo frame = null;
        if ((float) mDecodingPTSUs >= mDurations * 1000f * 1000f) {
            mOutputEos = true;
        }
        frame = mFrameInfoPool.newFrameInfo();
        frame.ptsUs = mDecodingPTSUs;
        frame.unityPtsUs = frame.ptsUs;
        frame.endOfStream = mOutputEos;
        frame.surfaceindex = -1;
        frame.texId = mTextureInfo.mTextureID;
        frame.width = mTextureInfo.mTextureWidth;
        frame.height = mTextureInfo.mTextureHeight;
        frame.rotateAngle = mTextureInfo.mRotateAngle;
        frame.sourceIndex = mSourceIndex;
        return frame;
    }

    @Override
    public int getWidth() {
        return mTextureInfo.mTextureWidth;
    }

    @Override
    public int getHeight() {
        return mTextureInfo.mTextureHeight;
    }

    @Override
    public int getRotateAngle() {
        return mTextureInfo.mRotateAngle;
    }

    @Override
    public void reinitCodec(MediaExtractor extractor, int trackIndex) {

    }

    @Override
    public void renderFrame(FrameInfo frame) {
        // Draws a copy with width and height swapped for 90 and 270 degrees, so the pooled frame
        // keeps the texture's own size. The original is recycled after drawing.
        FrameInfo frameCopy = new FrameInfo();
        frameCopy.copy(frame);
        if (90 == frameCopy.rotateAngle || 270 == frameCopy.rotateAngle) {
            int temp = frameCopy.width;
            frameCopy.width = frameCopy.height;
            frameCopy.height = temp;
        }
        mPlayerGLManager.renderPicture(frameCopy);
        releaseFrameInfo(frame);
    }

    @Override
    public boolean isOutputEos() {
        return mOutputEos;
    }

    /**
     * There is no input stage, so this always returns false and callers' queueing loops end at
     * once.
     */
    @Override
    public boolean queueSampleToCodec(boolean flag) {
        return false;
    }

    @Override
    public void dismissFrame() {
        if (mCurrentFrameInfo != null) {
            FrameInfo frame = mCurrentFrameInfo;
            mCurrentFrameInfo = null;
            dismissFrame(frame);
        }
    }

    @Override
    public void dismissFrame(FrameInfo frame) {
        // Only the pooled FrameInfo is recycled; there is no codec buffer behind it.
        if (frame != null) {
            releaseFrameInfo(frame);
        }
    }

    @Override
    public long getCurrentDecodingPTS() {
        return mDecodingPTSUs;
    }

    @Override
    public void renderFrame() {
        if (mCurrentFrameInfo != null) {
            FrameInfo frame = mCurrentFrameInfo;
            mCurrentFrameInfo = null;
            renderFrame(frame);
        }
    }

    @Override
    public FrameInfo seekTo(long posUs) throws IOException {
        mOutputEos = false;
        mDecodingPTSUs = posUs;
        mCurrentFrameInfo = mFrameInfoPool.newFrameInfo();
        mCurrentFrameInfo.ptsUs = mDecodingPTSUs;
        mCurrentFrameInfo.unityPtsUs = mDecodingPTSUs;
        mCurrentFrameInfo.endOfStream = mOutputEos;
        mCurrentFrameInfo.surfaceindex = -1;
        mCurrentFrameInfo.needShowImage = true;
        mCurrentFrameInfo.texId = mTextureInfo.mTextureID;
        mCurrentFrameInfo.width = mTextureInfo.mTextureWidth;
        mCurrentFrameInfo.height = mTextureInfo.mTextureHeight;
        mCurrentFrameInfo.rotateAngle = mTextureInfo.mRotateAngle;
        mCurrentFrameInfo.sourceIndex = mSourceIndex;
        return mCurrentFrameInfo;
    }

    @Override
    public void releaseFrame(FrameInfo frame) {
        if (frame != null) {
            releaseFrameInfo(frame);
        }
    }

    @Override
    public void release() {
        // Hands the texture back to the loader; the FrameInfo pool is left as is.
        if (mTextureInfo != null && mVideoLoad != null) {
            mVideoLoad.releaseTexture(mTextureInfo);
        }
    }

    private final void releaseFrameInfo(FrameInfo frameInfo) {
        mFrameInfoPool.freeFrameInfo(frameInfo);
    }
}
