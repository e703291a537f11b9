/*
 * Defines the three strategies the EGL helper calls, plus a default implementation of each. The
 * chooser asks for a recordable RGBA8888 config so surfaces can feed a video encoder. The context
 * factory creates a context of the chosen client version that shares the given context.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * How an EGL helper picks its config and makes its context and window surfaces.
 */
public class GLBuilder {
    /**
     * Attribute of Android's recordable extension; the value 1 given with it below asks for
     * configs whose surfaces an encoder can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGLDisplay display);
    }

    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext sharedContext);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    public interface EGLWindowSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    /**
     * An RGBA8888 config for the given GLES version that can feed an encoder, with a 16-bit depth
     * buffer when asked.
     */
    public static class SimpleEGLConfigChooser implements EGLConfigChooser {
        private final boolean mWithDepthBuffer;
        private final int mContextClientVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            mWithDepthBuffer = withDepthBuffer;
            mContextClientVersion = contextClientVersion;
        }

        @Override
        public EGLConfig chooseConfig(EGLDisplay display) {
            // Version 3 or higher asks for a different renderable bit than version 2. The version
            // should match the context factory's so the context fits the config.
            int renderable = mContextClientVersion >= 3 ? 0x40 : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, mWithDepthBuffer ? 16 : 0,
                    EGL14.EGL_RENDERABLE_TYPE, renderable,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Takes only the first matching config. A failed call or no match throws
            // IllegalArgumentException.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                throw new IllegalArgumentException("no EGL config");
            }
            return configs[0];
        }
    }

    public static class DefaultContextFactory implements EGLContextFactory {
        private final int mContextClientVersion;

        public DefaultContextFactory(int contextClientVersion) {
            mContextClientVersion = contextClientVersion;
        }

        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config, EGLContext sharedContext) {
            // sharedContext may be EGL_NO_CONTEXT to get an unshared context. On failure EGL14
            // returns EGL_NO_CONTEXT, which the helper's start rejects.
            int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, mContextClientVersion, EGL14.EGL_NONE};
            return EGL14.eglCreateContext(display, config, sharedContext, attribs, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    }

    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow) {
            // nativeWindow must be a type EGL14 accepts, such as Surface or SurfaceTexture; no
            // extra attributes are passed.
            return EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[]{EGL14.EGL_NONE}, 0);
        }

        @Override
        public void destroySurface(EGLDisplay display, EGLSurface surface) {
            EGL14.eglDestroySurface(display, surface);
        }
    }
}
