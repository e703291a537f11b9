/*
 * Moves frames from the caller's GL thread onto a hardware VideoEncoderCore, using a private
 * HandlerThread that owns its own EGL context. The constructor prepares the core and starts the
 * thread. create posts an EGL-setup message carrying the shared context, and encode posts each
 * frame as a DataInfo. stop posts a drain, and that message always ends in releaseEncoder, which
 * frees GL objects and quits the looper. The looper handles messages in order, so create must be
 * called before the first encode, because drawing needs the setup step's surfaces. Failures reach
 * the IEncoderListener as code 11 for construction and code 12 for encode or drain.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardVideoEncoderWrapper implements IVideoEncoder {
    /**
     * Also used as the name of the encoder HandlerThread.
     */
    public static final String TAG = HardVideoEncoderWrapper.class.getSimpleName();

    /**
     * The what codes dispatched by EncoderHandler.handleMessage.
     */
    public static final int MSG_EGL_CREATE = 0;
    public static final int MSG_VIDEO_ENCODE = 1;
    public static final int MSG_STOP_ENCODE = 2;

    private VideoEncoderCore mEncoder = null;
    private WindowSurface mInputWindowSurface;
    private EglCore mEglCore;
    private FullFrameRect mFullScreen;
    private EncoderHandler mHandler;
    /**
     * Set on the handler thread after EGL setup and read by callers through isReady, so it must be
     * visible across threads.
     */
    private AtomicBoolean mGlReady = new AtomicBoolean(false);
    /**
     * The newest timestamp actually posted. Timestamps must rise strictly: after 1000 is accepted,
     * frames stamped 1000 or 999 are dropped. The starting value of -1 lets the first positive
     * timestamp through.
     */
    private long mLastEncoderTimestamp = -1;

    private IEncoderListener mEncoderListener;
    private VideoStreamFormat mFormat;

    public HardVideoEncoderWrapper(VideoStreamFormat format, IEncoderDataCallback mEncoderCallback,
                                   IEncoderListener encoderListener) {
        mEncoderListener = encoderListener;
        mFormat = format;
        mEncoder = new VideoEncoderCore();
        mEncoder.setEncoderDataCallback(mEncoderCallback);
        // If initialization throws, mHandler stays null and the listener gets error 11; later
        // encode calls then drop their frames.
        try {
            mEncoder.initialized(mFormat);
            mHandler = getEncoderHandler();
        } catch (Exception e) {
            mEncoder.release();
            if (mEncoderListener != null) {
                mEncoderListener.onError(11);
            }
            SVLog.e(TAG, "failed create video encoder," + e.getMessage());
        }
    }

    public IEncoderListener getEncoderListener() {
        return mEncoderListener;
    }

    @Override
    public long getFormatInfo(byte[] sps, byte[] pps) {
        return mEncoder.getFormatInfo(sps, pps);
    }

    @Override
    public synchronized void create(EGLContext sharedContext) {
        SVLog.d(TAG, "Encoder: startRecording()");
        // Once EGL is bound on the handler thread, further create calls do nothing.
        if (isReady()) {
            return;
        }
        if (mHandler != null) {
            // Clears any create still waiting, so only the latest shared context is used.
            mHandler.removeMessages(MSG_EGL_CREATE);
            Message msg = mHandler.obtainMessage(MSG_EGL_CREATE, sharedContext);
            msg.sendToTarget();
        }
    }

    @Override
    public synchronized void start() {
        if (mEncoder != null) {
            mEncoder.start();
        }
    }

    @Override
    public synchronized void encode(int textureId, float[] transform, long timestamp, byte[] lyricByte) {
        // Drops the frame in these cases: a zero timestamp, no transform, a timestamp that does
        // not rise, an encoder already released, or no thread because construction failed.
        if (timestamp == 0 || transform == null || timestamp <= mLastEncoderTimestamp || mEncoder == null
                || mHandler == null) {
            SVLog.e(TAG, "can't encode video data!");
            return;
        }

        // At most one frame waits in the queue. If the handler thread falls behind, the older
        // pending frame is thrown away instead of building up latency.
        if (mHandler.hasMessages(MSG_VIDEO_ENCODE)) {
            SVLog.e(TAG, "remove msg MSG_VIDEO_ENCODE");
            mHandler.removeMessages(MSG_VIDEO_ENCODE);
        }

        if (mEncoder.canEncode(timestamp)) {
            Message message = mHandler.obtainMessage(MSG_VIDEO_ENCODE,
                    new DataInfo(textureId, transform, timestamp, lyricByte));
            message.sendToTarget();
            // Updated only when a frame is really posted, so a rejected frame does not raise the
            // bar for later ones.
            mLastEncoderTimestamp = timestamp;
        } else {
            SVLog.i(TAG, "can not encode,timestamp:" + timestamp);
            return;
        }
    }

    @Override
    public synchronized void stop() {
        if (mHandler != null) {
            // Queued behind any pending frame, so that frame is encoded before the drain starts.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_ENCODE));
        }
    }

    @Override
    public boolean isReady() {
        return mGlReady.get();
    }

    /**
     * Runs on the handler thread. The new EGL context shares objects with the caller's context, so
     * texture ids created there can be drawn here. The window surface wraps the encoder's input
     * surface and stays current for every later draw on this thread. The null check makes repeated
     * calls do nothing.
     */
    private void handleBindEncoder(EGLContext sharedContext) {
        SVLog.d(TAG, "handleBindEncoder");
        if (mEglCore == null) {
            mEglCore = new EglCore(sharedContext, 1);
            mInputWindowSurface = new WindowSurface(mEglCore, mEncoder.getInputSurface(), true);
            mInputWindowSurface.makeCurrent();

            mFullScreen = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), false);
        }
    }

    /**
     * Draws the texture into the encoder surface. It sets the presentation time before swapBuffers
     * so the submitted frame carries it, then calls handleSyncFrame and drains output with
     * encode(false, ts).
     */
    private void handleEncodeData(DataInfo data) {
        mFullScreen.drawFrame(data.mTextureID, data.mTransform);
        mInputWindowSurface.setPresentationTime(data.mTimestamp);
        mInputWindowSurface.swapBuffers();
        mEncoder.handleSyncFrame();
        mEncoder.encode(false, data.mTimestamp);
    }

    private void handleStopEncoder() {
        if (mEncoder != null) {
            // A true first argument marks end of stream; no real frame time exists for it, hence
            // -1.
            mEncoder.encode(true, -1);
        }
    }

    /**
     * Each GL-side object is freed before the EglCore it belongs to. Clearing the queue and
     * quitting the looper then ends the encoder thread, and resetting mGlReady makes isReady
     * report false again. Once mEncoder is null, encode returns early.
     */
    public synchronized void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mGlReady.getAndSet(false);
    }

    /**
     * 创建消息处理及编码线程
     */
    private EncoderHandler getEncoderHandler() {
        // The thread and handler are created once; later calls return the same handler.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new EncoderHandler(this, handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Carries one frame's inputs through Message.obj to the handler thread;
     * SoftVideoEncoderWrapper uses it as well. The transform and lyric arrays are kept by
     * reference until the handler draws.
     */
    public static class DataInfo {
        DataInfo(int textureID, float[] transform, long timestamp, byte[] lyricByte) {
            mTextureID = textureID;
            mTransform = transform;
            mTimestamp = timestamp;
            mLyricByte = lyricByte;
        }

        public int mTextureID;
        public float[] mTransform;
        public long mTimestamp;
        public byte[] mLyricByte;
    }

    /**
     * 跨线程通信的 Handler
     */
    private static class EncoderHandler extends Handler {
        /**
         * A weak reference, so the handler and its thread do not keep the wrapper alive.
         */
        private WeakReference<HardVideoEncoderWrapper> mWeakReferencel;

        public EncoderHandler(HardVideoEncoderWrapper videoEncoder, Looper looper) {
            super(looper);
            mWeakReferencel = new WeakReference<HardVideoEncoderWrapper>(videoEncoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            HardVideoEncoderWrapper videoEncoder = mWeakReferencel.get();
            // If the wrapper has been collected, pending work is discarded and the thread is shut
            // down.
            if (videoEncoder == null) {
                removeCallbacksAndMessages(null);
                getLooper().quit();
                return;
            }

            /**
             * encoder error listener
             */
            IEncoderListener encoderListener = videoEncoder.getEncoderListener();
            switch (what) {
                case MSG_EGL_CREATE:
                    EGLContext eglContext = (EGLContext) obj;
                    // Checked again on this thread in case setup already finished for an earlier
                    // message.
                    if (videoEncoder.isReady()) {
                        return;
                    }
                    videoEncoder.handleBindEncoder(eglContext);
                    videoEncoder.mGlReady.getAndSet(true);
                    // Drops any create posted while setup was running.
                    this.removeMessages(MSG_EGL_CREATE);
                    break;
                case MSG_VIDEO_ENCODE:
                    try {
                        videoEncoder.handleEncodeData((DataInfo) obj);
                    } catch (IllegalStateException e) {
                        // After a failed frame, any queued frame is dropped too before the error
                        // is reported.
                        this.removeMessages(MSG_VIDEO_ENCODE);
                        SVLog.e(TAG, " handleEncodeData error:" + e.getMessage());
                        encoderListener.onError(12);
                    }
                    break;
                case MSG_STOP_ENCODE:
                    try {
                        videoEncoder.handleStopEncoder();
                    } catch (IllegalStateException e) {
                        SVLog.e(TAG, " handleStopEncoder error:" + e.getMessage());
                        encoderListener.onError(12);
                    } finally {
                        // The finally block makes the drain always end in teardown, even when it
                        // threw.
                        try {
                            videoEncoder.releaseEncoder();
                        } catch (IllegalStateException e) {
                            /**
                             * 忽略 release 时的异常
                             */
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
