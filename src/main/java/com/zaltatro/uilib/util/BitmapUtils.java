/*
 * Resizes a bitmap to exact target dimensions with a scaling matrix. It returns null instead of
 * throwing when the source is null or recycled, or when creating the new bitmap fails.
 */
package com.zaltatro.uilib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap scale(Bitmap bmp, int dstw, int dsth) {
        if (bmp == null) {
            return null;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio is not kept: 100x50 scaled to
        // 200x200 gives factors 2.0 and 4.0.
        float scaleWidth = ((float) dstw) / bmpWidth;
        float scaleHeight = ((float) dsth) / bmpHeight;
        matrix.postScale(scaleWidth, scaleHeight);
        return createBitmapSafely(bmp, 0, 0, bmpWidth, bmpHeight, matrix);
    }

    private static Bitmap createBitmapSafely(Bitmap bitmap, int x, int y,
                                             int width, int height, Matrix m) {
        if ((bitmap == null) || bitmap.isRecycled()) {
            return null;
        }
        Bitmap destBitmap = null;
        try {
            destBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, m, true);
        } catch (OutOfMemoryError ee) {
            // Retries once after requesting garbage collection; a second OutOfMemoryError, or any
            // other exception, leaves the result null.
            System.gc();
            try {
                destBitmap = Bitmap.createBitmap(bitmap, x, y, width, height, m, true);
            } catch (OutOfMemoryError e) {

            }
        } catch (Exception e) {

        }
        return destBitmap;
    }
}
