/*
 * Call start once before any surface method. createSurface and createOffscreenSurface replace the
 * current surface and leave the context current. finish comes last.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.view.Surface;

/**
 * The EGL side of a GL thread: its context, and the one surface it draws to.
 */
public interface IEglHelper {
    /**
     * Makes the context, sharing shared's; returns it.
     */
    EglContextWrapper start(EglContextWrapper shared);

    void createSurface(Surface surface);

    void createOffscreenSurface(int width, int height);

    void makeCurrent();

    void makeNoSurface();

    void setPresentationTime(long nsecs);

    void swap();

    void destroySurface();

    void finish();
}
