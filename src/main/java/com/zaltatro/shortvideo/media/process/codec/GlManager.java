/*
 * Runs GL work on one HandlerThread that owns an EglCore made with FLAG_RECORDABLE and a 1x1
 * offscreen surface, which stays current between tasks. The EGL setup is itself the first posted
 * task, so every later post finds the context ready. A call to getEglCore from another thread
 * right after construction, however, may still see null. quit queues the teardown behind the
 * pending work, then lets the looper finish.
 */
package com.zaltatro.shortvideo.media.process.codec;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltatro.shortvideo.media.record.gles.EglCore;

/**
 * A thread with its own EGL context (current on a small offscreen surface); posted work runs on it
 * in order.
 */
public class GlManager {
    private final HandlerThread mThread;
    private final Handler mHandler;
    private EglCore mEglCore;
    /**
     * Stays EGL_NO_SURFACE until the setup task runs.
     */
    private EGLSurface mOffscreenSurface = EGL14.EGL_NO_SURFACE;

    public GlManager() {
        mThread = new HandlerThread("GlManager");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                mOffscreenSurface = mEglCore.createOffscreenSurface(1, 1);
                mEglCore.makeCurrent(mOffscreenSurface);
            }
        });
    }

    /**
     * Only on the manager's thread.
     */
    public EglCore getEglCore() {
        return mEglCore;
    }

    /**
     * Makes the offscreen surface current again; only on the manager's thread.
     */
    public void makeCurrent() {
        mEglCore.makeCurrent(mOffscreenSurface);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Ends the thread once the work posted so far has run.
     */
    public void quit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEglCore != null) {
                    mEglCore.releaseSurface(mOffscreenSurface);
                    mEglCore.release();
                    mEglCore = null;
                }
            }
        });
        // quitSafely still runs the messages already queued, including the teardown posted just
        // above, and drops anything posted later.
        mThread.quitSafely();
    }
}
