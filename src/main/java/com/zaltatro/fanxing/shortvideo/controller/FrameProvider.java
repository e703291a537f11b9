package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.Bitmap;

/**
 * Frames of a video, one every frame interval, decoded by position and kept by key.
 */
public interface FrameProvider {
    void setFrameInterval(long frameIntervalMs);

    void cacheFrame(String key, Bitmap bitmap);

    long getFrameInterval();

    void release();

    long getDuration();

    int getFrameCount();

    String getFrameKey(int frameIndex);

    Bitmap loadFrame(int frameIndex);

    Bitmap getCachedFrame(String key);

    Bitmap scaleFrame(Bitmap bitmap);
}
