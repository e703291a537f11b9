package com.zaltatro.fanxing.shortvideo.controller;

import android.os.Bundle;

/**
 * Receives activity results and back presses, and frees its resources on release.
 */
public interface ResultHandler {
    void onResult(int i, int i2, Bundle bundle);

    boolean handleBack();

    void release();
}
