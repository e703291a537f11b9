package com.zaltatro.fanxing.webp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Still WebP images, encoded by the platform's WebP encoder.
 */
public class WebPFactory {

    /**
     * The bitmap as a lossy WebP file at the given quality (0 to 100).
     */
    @SuppressWarnings("deprecation")
    public static byte[] nativeEncodeBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
        return out.toByteArray();
    }
}
