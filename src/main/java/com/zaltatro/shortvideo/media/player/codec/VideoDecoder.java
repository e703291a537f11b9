/*
 * Decodes a video track straight onto a Surface lent by EditPlayerGLManager, so frames reach the
 * GL side through a SurfaceTexture rather than byte buffers. renderFrame releases a codec buffer
 * with rendering on, waits for the SurfaceTexture's frame-available callback, then asks the GL
 * manager to draw from that surface. The callback and the render caller share mFrameAvailable
 * under mFrameSyncObject. The constructor takes the surface before calling reinitCodec, because
 * configureCodec sizes the SurfaceTexture and binds the codec output to it. seekTo adds frame
 * skipping after the base seek, so it returns the first frame at or after the target millisecond.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.io.IOException;

public class VideoDecoder extends MediaDecoder implements IVideoDecoder {
    /**
     * Set by the frame-available callback and cleared by awaitNewImage.
     */
    private boolean mFrameAvailable;

    private EditPlayerGLManager mPlayerGLManager = null;
    EditPlayerGLManager.SurfaceWrapper mSurfaceWrapper = null;

    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable

    private int mSourceIndex = -1;

    /**
     * Receives the output from the SurfaceTexture texture.
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture
            .OnFrameAvailableListener() {
        @Override
            public void onFrameAvailable(SurfaceTexture st) {
                synchronized (mFrameSyncObject) {
                    if (mFrameAvailable) {
                        SVLog.e(TAG, "VideoDecoder mFrameAvailable already set, frame could be dropped");
                    }
                    mFrameAvailable = true;
                    mFrameSyncObject.notifyAll();
                }
            }
    };

    public VideoDecoder(MediaExtractor extractor, int trackIndex,
                        EditPlayerGLManager playerGLManager, int sourceIndex) throws IOException {
        super(extractor, trackIndex, 0);//使用当前默认的解码器
        mSourceIndex = sourceIndex;
        mPlayerGLManager = playerGLManager;
        // Must be fetched before reinitCodec, which calls configureCodec and uses this surface.
        mSurfaceWrapper = mPlayerGLManager.getInputSurface();
        reinitCodec();
    }

    @Override
    public int getWidth() {
        MediaFormat format = getFormat();
        return format != null ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    @Override
    public int getHeight() {
        MediaFormat format = getFormat();
        return format != null ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    /**
     * Turns a negative rotation into its 0..359 equivalent, so -90 gives 270. A missing key or a
     * read failure gives 0.
     */
    @Override
    public int getRotateAngle() {
        MediaFormat format = getFormat();
        int rotation = 0;
        try {
            if (format != null && format.containsKey("rotation-degrees")) {
                rotation = format.getInteger("rotation-degrees");
            }
        } catch (Exception e) {
            SVLog.e(TAG, "get rotation-degrees fail");
        }
        return rotation < 0 ? rotation + 360 : rotation;
    }

    /**
     * Returns the raw metadata value, so negative values are not converted here.
     */
    public int getVideoRotation() {
        int videoRotationDegrees = 0;
        try {
            MediaFormat format = getFormat();
            if (format != null && format.containsKey("rotation-degrees")) {
                videoRotationDegrees = format.getInteger("rotation-degrees");
            }
        } catch (Exception e) {
            SVLog.e(TAG, "get rotation-degrees fail");
        }
        return videoRotationDegrees;
    }

    /**
     * Sizes the SurfaceTexture to the displayed shape: a 1920×1080 track rotated 90 gets
     * 1080×1920. The listener is attached before configure, so the first rendered buffer triggers
     * it.
     */
    @Override
    protected void configureCodec(ICodec codec, MediaFormat format) {
        int width = getWidth();
        int height = getHeight();
        int videoRotationDegrees = getVideoRotation();
        if (videoRotationDegrees == 90 || videoRotationDegrees == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        mSurfaceWrapper.mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceWrapper.mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
        codec.configure(format, mSurfaceWrapper.mSurface, null, 0);
    }

    /**
     * Width and height are swapped for any positive raw rotation other than 180. The steps run in
     * order: releasing with render=true sends the buffer to the Surface, awaitNewImage waits for
     * it to arrive, and the GL manager draws from the surface index. The FrameInfo is recycled
     * last, after its fields were used.
     */
    @Override
    public void renderFrame(FrameInfo frame) {
        int width = getWidth();
        int height = getHeight();
        int videoRotationDegrees = getVideoRotation();
        if (videoRotationDegrees > 0 && videoRotationDegrees != 180) {
            int temp = width;
            width = height;
            height = temp;
        }
        frame.width = width;
        frame.height = height;
        if (INDEX_NONE == frame.sourceIndex) {
            frame.sourceIndex = mSourceIndex;
        }
        releaseFrame(frame, true);
        awaitNewImage();//等待图片解码成功
        mPlayerGLManager.renderFrame(frame, mSurfaceWrapper.mSurfaceIndex);
        releaseFrameInfo(frame);
    }

    /**
     * With render true the buffer goes to the Surface; with false it is discarded. The FrameInfo
     * is not recycled here.
     */
    public void releaseFrame(FrameInfo frame, boolean render) {
        //在此通知MediaCodec，该buffer我们已经使用完毕。
        getCodec().releaseOutputBuffer(frame.bufferIndex, render);
    }

    @Override
    protected FrameInfo seekTo(long timeUS, MediaExtractor extractor, ICodec codec) throws IOException {
        long targetMs = timeUS / 1000;
        FrameInfo frame = super.seekTo(timeUS, extractor, codec);
        if (frame == null) {
            return null;
        }

        long pos = frame.ptsUs / 1000;
        long prevPos = -1;
        int decodeCount = 0;

        while (pos < targetMs) {
            if (decodeCount == 0) {
                SVLog.i(TAG, "skipping frames...");
            }
            decodeCount++;

            // Once output has ended, the target shrinks to the current frame's time.
            if (isOutputEos()) {
                // seeking past the last frame
                timeUS = frame.ptsUs;
                targetMs = timeUS / 1000;
            }

            if (frame.endOfStream) {
                SVLog.i(TAG, "end of stream reached, seeking to last frame");
                releaseFrame(frame, false);
                if (prevPos != -1) {
                    return seekTo(prevPos, extractor, codec);
                }
                return seekTo(timeUS, extractor, codec);
            }

            prevPos = frame.ptsUs;
            releaseFrame(frame, false);
            // Output has not ended here, so the waiting decodeFrame returns a frame, possibly the
            // EOS one, rather than null.
            frame = decodeFrame(true, true);

            pos = frame.ptsUs / 1000;
        }

        SVLog.i(TAG, "frame new position:         " + frame.ptsUs);
        SVLog.i(TAG, "seeking finished, skipped " + decodeCount + " frames");
        if (pos == targetMs) {
            SVLog.i(TAG, "exact seek match!");
        }

        frame.needShowImage = true;
        return frame;
    }

    /**
     * Waits for the next frame without skipping samples of other tracks.
     */
    public void decodeFrame() {
        decodeFrame(false, true);
    }

    /**
     * Needs a current frame; renderFrame() and dismissFrame() set it to null.
     */
    public long getCurrentTimeUs() {
        return mCurrentFrameInfo.ptsUs;
    }

    /**
     * The codec stops before the surface goes back to the GL manager by index.
     */
    @Override
    public void release() {
        super.release();
        if (mPlayerGLManager != null) {
            mPlayerGLManager.returnSurface(mSurfaceWrapper.mSurfaceIndex);
        }
    }

    public EditPlayerGLManager.SurfaceWrapper getSurfaceWrapper() {
        return mSurfaceWrapper;
    }

    /**
     * Waits at most one 70 ms period. If the flag is still unset on waking, it logs and gives up,
     * and renderFrame draws anyway. It always clears the flag, consuming the notification.
     */
    public void awaitNewImage() {
        final int TIMEOUT_MS = 70;
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        SVLog.i(TAG, "awaitNewImage timeout");
                        break;
                    }
                } catch (InterruptedException ie) {
                    SVLog.e(TAG, "awaitNewImage error=" + ie.getMessage());
                    break;
                }
            }
            mFrameAvailable = false;
        }
    }
}
