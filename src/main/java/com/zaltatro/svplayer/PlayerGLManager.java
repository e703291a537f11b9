/*
 * Runs an OpenGL ES render loop on a dedicated HandlerThread that draws frames arriving on an
 * input SurfaceTexture through a filter onto an output Surface. The public methods post messages
 * (init, render frame, update surface, release) that the thread handles in order, so EGL and GL
 * work happens on that thread. The constructor and release() block the caller until the thread
 * signals that EGL setup or teardown has finished. A listener can be told once, on the GL thread,
 * when the first frame swaps without an EGL error.
 */
package com.zaltatro.svplayer;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;

public class PlayerGLManager {

    private static final String TAG = PlayerGLManager.class.getSimpleName();

    private InputSurface mInputSurface;
    private BaseFilter mFilter;

    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;

    private IEglHelper mEglHelper = null;
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
    private Surface mOutputSurface = null;
    private int mVideoOutputWidth, mVideoOutputHeight;
    private int mViewSurfaceWidth, mViewSurfaceHeight;

    private PlayerGLThread mPlayerGLThread;
    private Object mReleaseSyncLock = new Object();
    private Object mInitReady = new Object();

    /*
    播放开始第一帧渲染回调
    */
    private boolean mFirstRender = true;

    /**
     * Rejects a null surface or a non-positive output size before any thread starts; the view size
     * is not checked.
     */
    public PlayerGLManager(Surface surface, int outputWidth, int outputHeight, int viewWidth, int viewHeight) {
        if (surface == null) {
            throw new NullPointerException();
        }

        mOutputSurface = surface;
        if (outputWidth <= 0 || outputHeight <= 0) {
            throw new IllegalArgumentException();
        }

        mVideoOutputWidth = outputWidth;
        mVideoOutputHeight = outputHeight;
        mViewSurfaceWidth = viewWidth;
        mViewSurfaceHeight = viewHeight;

        mInputSurface = new InputSurface();
        mFilter = new BaseFilter();

        mPlayerGLThread = new PlayerGLThread("PlayerGLThread");
        mPlayerGLThread.start();

        // GL_INIT is posted while this monitor is held, and initInternal must take the same
        // monitor to notify, so the notify cannot run before wait() releases it and the signal is
        // not lost. An interrupt ends the wait early.
        synchronized (mInitReady) {
            mPlayerGLThread.init();
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        PlayerLog.i(TAG, "PlayerGLManager ready");
    }

    /*
    播放开始第一帧渲染回调
    */
    public interface FirstRenderListenr {
        public void callback();
    }

    private FirstRenderListenr mFirstRenderListenr;

    public void setFirstRenderListenr(FirstRenderListenr firstRenderListenr){
        mFirstRenderListenr = firstRenderListenr;
    }

    /**
     * Runs on the GL thread. Missing factories get defaults. The helper starts a context from
     * mEglContext, which is initially the no-context wrapper, and the returned context is kept. A
     * window surface is created only for a valid output surface; otherwise only an error is
     * logged.
     */
    private void eglSetup() {

        if (mConfigChooser == null) {
            mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
        }

        if (mEglContextFactory == null) {
            mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
        }

        if (mEglWindowSurfaceFactory == null) {
            mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
        }

        mEglHelper = EglHelperFactory.create(mConfigChooser,
                mEglContextFactory,
                mEglWindowSurfaceFactory);

        mEglContext = mEglHelper.start(mEglContext);
        if (mOutputSurface == null || !mOutputSurface.isValid()) {
            PlayerLog.e(TAG, " PlayerGLManager eglSetup mOutputSurface invalid!!!!");
        } else {
            mEglHelper.createSurface(mOutputSurface);
        }

    }

    private void makeCurrent() {
        if (mEglHelper != null) {
            mEglHelper.makeCurrent();
        }
    }

    /**
     * Needs a current context, which initInternal provides just before this. The filter is sized
     * to the video output size, while drawing later sets the viewport from the view size.
     */
    private void setup() {
        mInputSurface.setup();

        mFilter.init(mVideoOutputWidth, mVideoOutputHeight, true);
    }

    /**
     * Blocks until releaseInternal on the GL thread notifies. The field is cleared first so
     * renderFrame and asyncUpdateSurface stop posting. GL_RELEASE is posted while the lock is
     * held, so the notify cannot run before wait() starts.
     */
    public void release() {
        if (mPlayerGLThread != null) {
            synchronized (mReleaseSyncLock) {
                try {
                    if (mPlayerGLThread != null) {
                        mPlayerGLThread.release();
                        mPlayerGLThread = null;
                        mReleaseSyncLock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Builds a new wrapper on each call. Frames queued on this surface are what
     * renderFrameInternal latches and draws.
     */
    public synchronized SurfaceWrapper getInputSurface() {
        return new SurfaceWrapper(mInputSurface.getSurface(), mInputSurface.getSurfaceTexture());
    }

    /**
     * Runs on the GL thread. A null surface tears down the window surface and leaves the context
     * without one, and renderFrameInternal then skips drawing. A non-null surface gets a new
     * window surface.
     */
    private void renderUpdateSurface(Surface surface) {
        mOutputSurface = surface;
        if (mOutputSurface == null) {
            mEglHelper.destroySurface();
            mEglHelper.makeNoSurface();
        } else {
            mEglHelper.createSurface(mOutputSurface);
        }
        PlayerLog.e(TAG, "renderUpdateSurface end " + Thread.currentThread().getName());
    }

    public void renderFrame() {
        // Reads the field once, so a concurrent release that sets it to null cannot strike between
        // the check and the call.
        PlayerGLThread thread = mPlayerGLThread;
        if (thread != null) {
            thread.renderFrame();
        }
    }

    public void asyncUpdateSurface(Surface surface, int w, int h) {
        PlayerGLThread thread = mPlayerGLThread;
        if (thread != null) {
            thread.updateSurface(surface, w, h);
        }
    }

    public static class SurfaceWrapper {
        public Surface mSurface;
        public SurfaceTexture mSurfaceTexture;

        public SurfaceWrapper(Surface surface, SurfaceTexture surfaceTexture) {
            mSurface = surface;
            mSurfaceTexture = surfaceTexture;
        }
    }

    /**
     * Owns the looper on which all GL work runs. handleMessage handles the message codes below in
     * the order they were posted.
     */
    private class PlayerGLThread extends HandlerThread implements Handler.Callback {
        private static final int GL_INIT = 1;
        private static final int GL_RENDER_FRAME = 2;
        private static final int GL_RELEASE = 3;
        private static final int GL_UPDATE_SURFACE = 4;

        private Handler mHandler;

        private boolean mIsReleased = false;

        public PlayerGLThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case GL_INIT:
                    initInternal();
                    PlayerLog.i(TAG, "initInternal handleMessage GL_INIT:" + Thread.currentThread().getName());
                    break;
                case GL_RENDER_FRAME:
                    renderFrameInternal();
                    break;
                case GL_RELEASE:
                    releaseInternal();
                    // quit() stops the looper, so messages still queued behind GL_RELEASE are
                    // never handled.
                    interrupt();
                    quit();
                    break;
                case GL_UPDATE_SURFACE:
                    renderUpdateSurface((Surface) msg.obj);
                    // The view size is stored after the surface switch and feeds glViewport for
                    // later frames.
                    mViewSurfaceWidth = msg.arg1;
                    mViewSurfaceHeight = msg.arg2;
                    break;
            }

            return true;
        }

        /**
         * getLooper() blocks until the new thread has prepared its looper, so the handler exists
         * before start() returns and init() can post at once.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        public void renderFrame() {
            if (mIsReleased) {
                PlayerLog.i(TAG, "playerglmanager renderFrame is released!");
            } else {
                mHandler.sendEmptyMessage(GL_RENDER_FRAME);
            }
        }

        /**
         * Pending render requests are dropped, and the flag turns later renderFrame calls into
         * log-only no-ops.
         */
        public void release() {
            mIsReleased = true;
            mHandler.removeMessages(GL_RENDER_FRAME);
            mHandler.sendEmptyMessage(GL_RELEASE);
        }

        public void init() {
            Message msg = Message.obtain();
            msg.what = GL_INIT;
            mHandler.sendMessage(msg);
        }

        /**
         * Removes queued renders and earlier surface updates so that only the newest surface and
         * size are applied; the width and height travel in arg1 and arg2.
         */
        public void updateSurface(Surface surface, int w, int h) {
            mHandler.removeMessages(GL_RENDER_FRAME);
            mHandler.removeMessages(GL_UPDATE_SURFACE);

            Message msg = Message.obtain();
            msg.what = GL_UPDATE_SURFACE;
            msg.arg1 = w;
            msg.arg2 = h;
            msg.obj = surface;
            mHandler.sendMessage(msg);
        }

        /**
         * The order matters: the EGL context and surface come first, then makeCurrent, because
         * InputSurface and filter setup issue GL calls that need a current context. Only then is
         * the waiting constructor woken.
         */
        private void initInternal() {
            eglSetup();
            makeCurrent();
            PlayerGLManager.this.setup();
            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        private void renderFrameInternal() {

            if (mOutputSurface == null) {
                return;
            }

            // Latches the newest frame queued on the input SurfaceTexture into its texture, which
            // needs the GL context current on this thread.
            mInputSurface.updateTexImage();

            // The texture, its transform matrix and the shared vertex and texture coordinate
            // buffers reach the filter together in one RenderParam.
            RenderParam param = new RenderParam();
            param.texture = mInputSurface.getTextureId();
            mInputSurface.getTransformMatrix(param.textureCoordMatrix);
            param.textureCoordBuffer = OpenGlUtils.TEXTURECOORD_BUFFER;
            param.vertexCoordBuffer = OpenGlUtils.VERTEXCOORD_BUFFER;
            GLES20.glViewport(0, 0, mViewSurfaceWidth, mViewSurfaceHeight);

            mFilter.draw(param);
            mEglHelper.swap();
            // The error is read right after the swap. A failed swap keeps mFirstRender set, so the
            // listener fires on the first frame whose swap succeeds.
            int ret = EGL14.eglGetError();

            /*
            EGL14.EGL_SUCCESS=12288
            */
            if (mFirstRender && EGL14.EGL_SUCCESS == ret) {
                mFirstRender = false;
                if (mFirstRenderListenr != null) {
                    mFirstRenderListenr.callback();
                    Log.i(TAG, " GLrenderFrameInternal: mFirstRender callback");
                }
            }
        }

        /**
         * Frees the input surface and filter, destroys the window surface and ends EGL, then wakes
         * the caller blocked in release(). The lock is set to null after it notifies.
         */
        private void releaseInternal() {
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }

            mFilter.destroy();
            mFilter = null;

            mEglHelper.destroySurface();
            mEglHelper.finish();

            mOutputSurface = null;
            if (mReleaseSyncLock != null) {
                synchronized (mReleaseSyncLock) {
                    if (mReleaseSyncLock != null) {
                        mReleaseSyncLock.notify();
                        mReleaseSyncLock = null;
                    }
                }
            }

            PlayerLog.i(TAG, "releaseInternal");
        }
    }
}
