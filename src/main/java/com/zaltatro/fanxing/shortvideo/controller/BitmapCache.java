package com.zaltatro.fanxing.shortvideo.controller;

import android.graphics.Bitmap;

/**
 * Bitmap store with a size budget and lookup by key or by position.
 */
public interface BitmapCache {
    void setMaxSize(long j);

    void putBitmap(String str, Bitmap bitmap);

    long getMaxSize();

    void clear();

    long getCurrentSize();

    int size();

    String getKey(int i);

    Bitmap getBitmapAt(int i);

    Bitmap getBitmap(String str);

    Bitmap transform(Bitmap bitmap);
}
