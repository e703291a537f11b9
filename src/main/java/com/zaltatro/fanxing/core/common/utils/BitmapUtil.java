/*
 * Loads bitmaps from files at a reduced sample size, makes new bitmaps with rounded corners or a
 * rounded frame, and writes bitmaps to disk. addBorder builds on toRoundCorner, and saveToFile
 * followed by notifyMediaScanner stores a picture and has it indexed. Every drawing method returns
 * a new bitmap and leaves its input untouched.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding within a size, rounding, framing and saving.
 */
public class BitmapUtil {

    /**
     * Decodes the file at a power-of-two sample size that keeps it no smaller than maxWidth x
     * maxHeight; null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            // Doubles the sample while the next halving still meets both limits; e.g. 4000x3000
            // with limits 1000x700 goes 1, 2, 4 (1000x750) and stops, since 8 would give 500x375.
            // A zero or negative limit keeps the full size.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
        return file == null ? null : decodeBitmap(file.getAbsolutePath(), maxWidth, maxHeight);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP shading on an ARGB_8888 bitmap paints only inside the round rectangle, so the
        // corners outside it stay transparent; radius serves as both the x and the y corner
        // radius.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * The bitmap with rounded corners (innerRadius) inside a frame of the given width and colour
     * whose own corners are rounded by outerRadius.
     */
    public static Bitmap addBorder(Bitmap bitmap, int borderWidth, int outerRadius, int innerRadius, int color) {
        if (bitmap == null) {
            return null;
        }
        // The frame adds borderWidth on every side; e.g. a 100x80 bitmap with border 4 gives
        // 108x88, and the rounded image is drawn at (4, 4) over the filled frame.
        int w = bitmap.getWidth() + borderWidth * 2;
        int h = bitmap.getHeight() + borderWidth * 2;
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, w, h), outerRadius, outerRadius, frame);
        canvas.drawBitmap(toRoundCorner(bitmap, innerRadius), borderWidth, borderWidth, null);
        return out;
    }

    public static boolean saveToFile(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        // Creates missing parent folders first so a new path can be opened for writing.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Returns compress's own result; lossless formats such as PNG ignore quality, and
                // the stream is closed either way.
                return bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Lets the gallery see a newly saved picture.
     */
    public static void notifyMediaScanner(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
