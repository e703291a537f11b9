/*
 * Builds the EGL14 helper for a GL thread and hands config choice, context creation and
 * window-surface creation to the three GLBuilder strategies it is given. The helper's life runs:
 * start, then createSurface or createOffscreenSurface, then draws with swap, then destroySurface,
 * then finish. It holds one surface at a time. Creating a surface first destroys the old one, and
 * each surface call leaves the context current on the calling thread.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Makes the EGL14 helper of a GL thread.
 */
public class EglHelperFactory {

    public static IEglHelper create(GLBuilder.EGLConfigChooser configChooser, GLBuilder.EGLContextFactory contextFactory,
                                    GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
        return new EglHelper(configChooser, contextFactory, surfaceFactory);
    }

    private static class EglHelper implements IEglHelper {
        private final GLBuilder.EGLConfigChooser mConfigChooser;
        private final GLBuilder.EGLContextFactory mContextFactory;
        private final GLBuilder.EGLWindowSurfaceFactory mSurfaceFactory;
        /**
         * These fields start at EGL's "none" values, so destroySurface and finish do nothing
         * before start.
         */
        private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLConfig mConfig;
        private EglContextWrapper mContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
        private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
        /**
         * Records which path made mSurface so it is destroyed through the matching one.
         */
        private boolean mWindowSurface;

        EglHelper(GLBuilder.EGLConfigChooser configChooser, GLBuilder.EGLContextFactory contextFactory,
                  GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
            mConfigChooser = configChooser;
            mContextFactory = contextFactory;
            mSurfaceFactory = surfaceFactory;
        }

        @Override
        public EglContextWrapper start(EglContextWrapper shared) {
            // Throws IllegalStateException if initialisation fails. Passing a shared context lets
            // GL objects be used across threads.
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
                throw new IllegalStateException("eglInitialize failed");
            }
            mConfig = mConfigChooser.chooseConfig(mDisplay);
            mContext = new EglContextWrapper(mContextFactory.createContext(mDisplay, mConfig, shared.getEglContext()));
            // Treats both null and EGL_NO_CONTEXT as failure.
            if (mContext.getEglContext() == null || mContext.getEglContext() == EGL14.EGL_NO_CONTEXT) {
                throw new IllegalStateException("eglCreateContext failed");
            }
            return mContext;
        }

        @Override
        public void createSurface(Surface surface) {
            // This also unbinds the context before the old surface goes away.
            destroySurface();
            mSurface = mSurfaceFactory.createWindowSurface(mDisplay, mConfig, surface);
            mWindowSurface = true;
            // Leaves the context current on this thread, and throws IllegalStateException if
            // binding fails.
            makeCurrent();
        }

        @Override
        public void createOffscreenSurface(int width, int height) {
            destroySurface();
            // A pbuffer of width x height gives the context a surface to be current against when
            // there is no window.
            int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
            mSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, attribs, 0);
            mWindowSurface = false;
            makeCurrent();
        }

        @Override
        public void makeCurrent() {
            if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext.getEglContext())) {
                throw new IllegalStateException("eglMakeCurrent failed");
            }
        }

        @Override
        public void makeNoSurface() {
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, mContext.getEglContext());
        }

        @Override
        public void setPresentationTime(long nsecs) {
            // Sets a timestamp in nanoseconds for the next frame to be swapped; an encoder reading
            // the surface uses it.
            EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
        }

        @Override
        public void swap() {
            EGL14.eglSwapBuffers(mDisplay, mSurface);
        }

        @Override
        public void destroySurface() {
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                // Unbinds first so the surface is no longer current when it is destroyed.
                EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                if (mWindowSurface) {
                    mSurfaceFactory.destroySurface(mDisplay, mSurface);
                } else {
                    EGL14.eglDestroySurface(mDisplay, mSurface);
                }
                mSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        @Override
        public void finish() {
            // The check against the shared sentinel means finish destroys only a context that
            // start created, and a second call does nothing.
            if (mContext != EglContextWrapper.EGL_NO_CONTEXT_WRAPPER) {
                mContextFactory.destroyContext(mDisplay, mContext.getEglContext());
                mContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
            if (mDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglTerminate(mDisplay);
                mDisplay = EGL14.EGL_NO_DISPLAY;
            }
        }
    }
}
