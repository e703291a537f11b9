package com.zaltatro.fanxing.modul.capture.wrapper;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with a path string.
 */
public class BitmapPathHolder {
    public BitmapPathHolder(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
    public Bitmap bitmap;
    public String path;
}
