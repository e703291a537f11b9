/*
 * An immutable holder that lets one thread's EGL14 context be passed to another as the share
 * parameter. The sentinel wraps EGL_NO_CONTEXT so a context can be created unshared.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;

/**
 * An EGL context handed between GL threads; EGL_NO_CONTEXT_WRAPPER stands for none.
 */
public class EglContextWrapper {
    public static final EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EglContextWrapper(EGL14.EGL_NO_CONTEXT);

    private final EGLContext mEglContext;

    public EglContextWrapper(EGLContext eglContext) {
        mEglContext = eglContext;
    }

    public EGLContext getEglContext() {
        return mEglContext;
    }
}
