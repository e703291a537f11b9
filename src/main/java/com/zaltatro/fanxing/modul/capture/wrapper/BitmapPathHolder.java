package com.zaltatro.fanxing.modul.capture.wrapper;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with a path string; the constructor stores its second argument as path.
 */
public class BitmapPathHolder {
    public BitmapPathHolder(Bitmap bitmap, String content) {
        this.bitmap = bitmap;
        this.path = content;
    }
    public Bitmap bitmap;
    public String path;
}
