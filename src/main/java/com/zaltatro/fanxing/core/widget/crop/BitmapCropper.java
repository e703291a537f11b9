/*
 * Clamps the requested rectangle into the source and cuts it out with Bitmap.createBitmap.
 */
package com.zaltatro.fanxing.core.widget.crop;

import android.graphics.Bitmap;

/**
 * Cuts a rectangle out of a bitmap, kept inside the bitmap's bounds.
 */
public class BitmapCropper {

    public static Bitmap crop(Bitmap source, int x, int y, int width, int height) {
        int left = Math.max(0, Math.min(x, source.getWidth() - 1));
        int top = Math.max(0, Math.min(y, source.getHeight() - 1));
        // Width and height are at least 1 and stop at the edge; x 90 with width 50 on a 100-wide
        // bitmap gives left 90 and width 10.
        int w = Math.max(1, Math.min(width, source.getWidth() - left));
        int h = Math.max(1, Math.min(height, source.getHeight() - top));
        return Bitmap.createBitmap(source, left, top, w, h);
    }
}
