/*
 * Callbacks a progress view offers: it is asked whether it is visible, shown on demand, then fed a
 * step, a progress value and a Bundle.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;

/**
 * The upload progress view VideoUploader drives: shown when set, then told each step and its
 * progress.
 */
public interface UploadView {
    void updateStatus(int step, int progress, Bundle bundle);

    boolean isViewShowing();

    void show();
}
