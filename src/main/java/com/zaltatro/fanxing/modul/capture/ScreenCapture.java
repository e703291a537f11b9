package com.zaltatro.fanxing.modul.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots for sharing: draws a web page into a bitmap, shrinks a bitmap below a byte size,
 * and saves one as a JPEG in the app's cache.
 */
public class ScreenCapture {

    /**
     * The visible part of the page, or null when it has no size yet.
     */
    public static Bitmap capture(WebView webView) {
        int width = webView.getWidth();
        int height = webView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales the bitmap down by scaleStep (e.g. 0.8) until it holds at most maxBytes.
     */
    public static Bitmap compressToSize(Bitmap bitmap, long maxBytes, float scaleStep) {
        Bitmap result = bitmap;
        while (result.getByteCount() > maxBytes) {
            int width = Math.max(1, (int) (result.getWidth() * scaleStep));
            int height = Math.max(1, (int) (result.getHeight() * scaleStep));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            if (result != bitmap) {
                result.recycle();
            }
            result = scaled;
            if (width == 1 && height == 1) {
                break;
            }
        }
        return result;
    }

    /**
     * Saves the bitmap as a JPEG in the cache and returns its path, or null on failure.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = new File(AppManager.getApplication().getCacheDir(), "capture");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
