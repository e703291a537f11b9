/*
 * Software counterpart of the hardware wrapper, with the same message protocol and timestamp
 * rules. On a private HandlerThread it draws each caller texture into an offscreen framebuffer of
 * the stream size, and X264Encoder then reads it back and encodes it. EGL needs a surface to make
 * a context current, so a Surface built on a dummy SurfaceTexture is used instead of an encoder
 * input surface. A stop message drains the encoder and then releases everything on the same
 * thread. A failed construction reports error 1 and leaves no thread, so later calls do nothing.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftVideoEncoderWrapper implements IVideoEncoder {
    private final String TAG = SoftVideoEncoderWrapper.class.getSimpleName();

    public static final int MSG_EGL_CREATE = 0;
    public static final int MSG_VIDEO_ENCODE = 1;
    public static final int MSG_STOP_ENCODE = 2;

    private X264Encoder mEncoder = null;
    private WindowSurface mInputWindowSurface;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private EglCore mEglCore;
    private FullFrameRect mFullScreen;
    private EncoderHandler mHandler;
    private AtomicBoolean mGlReady = new AtomicBoolean(false);
    private long mLastEncoderTimestamp = -1;
    /**
     * The texture name behind the placeholder SurfaceTexture; it is deleted with the framebuffer
     * in releaseEncoder.
     */
    private int mDummyTexture;

    /**
     * The stream size, used for the framebuffer, the viewport and the readback.
     */
    int mWidth;
    int mHeight;
    /**
     * One-element arrays that receive the GL names. A null frameBuffer means it has not been
     * created yet or was already released.
     */
    int[] frameBuffer;
    int[] frameBufferTexture;
    private IEncoderListener mEncoderListener;

    public SoftVideoEncoderWrapper(VideoStreamFormat format, IEncoderDataCallback mEncoderCallback, IEncoderListener encoderListener) {
        mEncoderListener = encoderListener;
        mEncoder = new X264Encoder();
        mEncoder.setEncoderDataCallback(mEncoderCallback);
        mWidth = format.width;
        mHeight = format.height;
        try {
            mEncoder.initialized(format);

            HandlerThread handlerThread = new HandlerThread("videoEncoder");
            handlerThread.start();
            mHandler = new EncoderHandler(this, handlerThread.getLooper());
        } catch (Exception e) {
            mEncoder.release();
            if (mEncoderListener != null) {
                mEncoderListener.onError(1);
            }
            SVLog.e(TAG, "failed create video encoder!");
        }
    }

    @Override
    public long getFormatInfo(byte[] sps, byte[] pps) {
        return mEncoder.getFormatInfo(sps, pps);
    }

    @Override
    public synchronized void create(EGLContext sharedContext) {
        SVLog.d(TAG, "Encoder: startRecording()");
        if (isReady()) {
            return;
        }
        // Without a handler (failed construction) nothing can be scheduled.
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(MSG_EGL_CREATE);
        Message msg = mHandler.obtainMessage(MSG_EGL_CREATE, sharedContext);
        msg.sendToTarget();
    }

    @Override
    public synchronized void start() {
        if (mEncoder != null) {
            mEncoder.start();
        }
    }

    @Override
    public synchronized void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte) {
        // The same drop rules as the hardware wrapper: a zero timestamp, no transform, a timestamp
        // that does not rise, or no encoder or thread.
        if (timestamp == 0 || transform == null || timestamp <= mLastEncoderTimestamp || mEncoder == null || mHandler == null) {
            SVLog.e(TAG, "can't encode video data!");
            return;
        }

        // Keeps only the newest frame waiting, dropping an older one that has not been handled
        // yet.
        if (mHandler.hasMessages(MSG_VIDEO_ENCODE)) {
            SVLog.e(TAG, "remove msg MSG_VIDEO_ENCODE");
            mHandler.removeMessages(MSG_VIDEO_ENCODE);
        }

        if (mEncoder.canEncode(timestamp)) {
            Message message = mHandler.obtainMessage(MSG_VIDEO_ENCODE,
                    new HardVideoEncoderWrapper.DataInfo(textureId, transform, timestamp, lyricByte));
            message.sendToTarget();
            // Raised only for frames actually posted.
            mLastEncoderTimestamp = timestamp;
        } else {
            SVLog.i(TAG, "can not encode,timestamp:" + timestamp);
            return;
        }
    }

    @Override
    public synchronized void stop() {
        if (mHandler != null) {
            // Queued behind any pending frame, so that frame is encoded before the drain.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_ENCODE));
        }
    }

    @Override
    public boolean isReady() {
        return mGlReady.get();
    }

    private void eglSetup(EGLContext sharedContext) {
        SVLog.d(TAG, "eglSetup");
        // Runs on the handler thread; the null check makes setup happen only once.
        if (mEglCore == null) {
            mEglCore = new EglCore(sharedContext, 1);
            // The placeholder surface exists only so that makeCurrent has a target.
            if (mSurface == null) {
                mDummyTexture = OpenGlUtils.createTexture();
                mSurfaceTexture = new SurfaceTexture(mDummyTexture);
                mSurface = new Surface(mSurfaceTexture);
            }
            mInputWindowSurface = new WindowSurface(mEglCore, mSurface, true);
            mInputWindowSurface.makeCurrent();

            mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), true);

            // Created after makeCurrent, because GL calls need a current context. The framebuffer
            // is mWidth by mHeight, so every frame is rendered at the stream size.
            if (frameBuffer == null) {
                frameBuffer = new int[1];
                frameBufferTexture = new int[1];
                OpenGlUtils.createFrameBuffer(mWidth, mHeight, frameBuffer, frameBufferTexture, 1);
            }
        }
    }

    private void handleEncodeData(HardVideoEncoderWrapper.DataInfo data) {
        // Draws into the offscreen framebuffer with a viewport of the full stream size, cleared to
        // opaque black first.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        //进行清屏
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        mFullScreen.drawFrame(data.mTextureID, data.mTransform);
        mInputWindowSurface.setPresentationTime(data.mTimestamp);

        // Binds the framebuffer again right before encoding, so the glReadPixels inside
        // X264Encoder.encode reads this framebuffer. Unbinding afterwards restores the default
        // target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        mEncoder.encode(false, data.mTimestamp);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void handleStopEncoder() {
        if (mEncoder != null) {
            // Drains the encoder, then tears everything down. If the encoder is already gone,
            // nothing is released.
            mEncoder.encode(true, -1);
            releaseEncoder();
        }
    }

    /**
     * The framebuffer and textures are deleted while the EGL context is still alive, and EglCore
     * goes last among the GL objects. The queue is then cleared and the looper quit, which ends
     * the thread.
     */
    private synchronized void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            // The dummy texture behind the placeholder surface is deleted together with the
            // framebuffer.
            GLES20.glDeleteTextures(1, new int[]{mDummyTexture}, 0);
            frameBuffer = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }

        if (mSurface != null) {
            mSurface.release();
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mGlReady.set(false);
    }

    /**
     * 跨线程通信的 Handler
     */
    private static class EncoderHandler extends Handler {
        /**
         * A weak reference, so the thread does not keep the wrapper alive.
         */
        private WeakReference<SoftVideoEncoderWrapper> mWeakReferencel;

        public EncoderHandler(SoftVideoEncoderWrapper videoEncoder, Looper looper) {
            super(looper);
            mWeakReferencel = new WeakReference<SoftVideoEncoderWrapper>(videoEncoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            SoftVideoEncoderWrapper videoEncoder = mWeakReferencel.get();
            // If the wrapper has been collected, the queue is discarded and the thread stops.
            if (videoEncoder == null) {
                removeCallbacksAndMessages(null);
                getLooper().quit();
                return;
            }
            switch (what) {
                case MSG_EGL_CREATE:
                    EGLContext eglContext = (EGLContext) obj;
                    // Checked again here in case an earlier message already completed setup.
                    if (videoEncoder.isReady()) {
                        return;
                    }
                    videoEncoder.eglSetup(eglContext);
                    videoEncoder.mGlReady.set(true);
                    this.removeMessages(MSG_EGL_CREATE);
                    break;
                case MSG_VIDEO_ENCODE:

                    videoEncoder.handleEncodeData((HardVideoEncoderWrapper.DataInfo) obj);
                    break;
                case MSG_STOP_ENCODE:

                    videoEncoder.handleStopEncoder();
                    break;
                default:
                    break;
            }
        }
    }
}
