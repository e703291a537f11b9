/*
 * Bitmap helpers for upload: JPEG compression toward a byte limit, width scaling, frame grabs from
 * a video through VideoSnapshot or MediaMetadataRetriever, and stacking two bitmaps onto one
 * canvas. compressToSize runs its encode passes under one shared lock and recycles the bitmap it
 * is given, while getVideoFrame returns null whenever the frame cannot be read.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片工具类
 */

public class ImageUtils {
    private static final Object LOCK = new Object();

    private static Object getLock() {
        return LOCK;
    }

    public static ByteArrayOutputStream compressToSize(Bitmap bitmap, int maxFileSize, int decodeQuality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality shrinks geometrically by its own starting fraction, and by at least one per pass;
        // for a start of 90 it runs
        // 90, 81, 72, 64, 57, 51, then 45, which stops the loop.
        float ratio = decodeQuality * 1f / 100;
        FxLogger.debug("ImageUtils", "bitmap target size -->" + maxFileSize + ". decode quality-->" + decodeQuality);

        synchronized (getLock()) {
            // The first encode is at quality 100; if that already fits under maxFileSize, or
            // decodeQuality starts below 50, no further pass runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.size() >= maxFileSize && decodeQuality >= 50) {
                FxLogger.debug("ImageUtils", "compress: quality=" + decodeQuality);
                FxLogger.debug("ImageUtils", "bitmap's size is too large[" + baos.size() + "], compression is necessary.");

                // Each pass decodes the previous JPEG and re-encodes it, so losses add up across
                // passes instead of restarting from the original bitmap.
                Bitmap decodedBitmap = decodeBitmap(baos.toByteArray());
                baos.reset();
                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, decodeQuality, baos);
                // With a start of 100 the ratio is 1, so quality falls by one per pass, 100, 99
                // and so on down to 50, which is up to 51 passes.
                decodeQuality = Math.min((int) (decodeQuality * ratio), decodeQuality - 1);
            }
            FxLogger.debug("ImageUtils", "compressed bitmap size is " + baos.size());
        }

        // The input bitmap is recycled on every return, so callers must not draw it afterwards.
        bitmap.recycle();
        return baos;
    }

    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return decodedBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Both axes use the same factor, keeping the aspect ratio: width 1080 with maxWidth 540
        // gives 0.5, and a height of 1920 becomes 960; a narrower input is enlarged.
        float ratio = maxWidth / (float) w;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return resized;
    }

    public static Bitmap snapshotFrame(String videoPath, long durationMs) {
        String path = AppConfig.webpsDir;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A millisecond timestamp names the temporary JPEG, which is deleted once the bitmap has
        // been taken.
        path = path + System.currentTimeMillis() + ".jpeg";

        VideoSnapshot vs = new VideoSnapshot(videoPath, path, (int) durationMs);
        vs.setOutputPath(path);
        Bitmap firstImage = vs.setMediaTime((int)durationMs);
        FileUtils2.deleteFile(path);

        return firstImage;
    }

    public static Bitmap mergeBitmaps(Bitmap foreground, Bitmap background) {
        if (foreground == null || background == null) {
            return null;
        }

        // The result takes the foreground's size, and background is drawn second, so it covers the
        // foreground wherever it is opaque.
        Bitmap bmp = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(foreground, 0, 0, null);
        canvas.drawBitmap(background, 0, 0, null);

        canvas.save();
        canvas.restore();

        return bmp;
    }

    /**
     * 获得视频缩略图
     */
    public static Bitmap getVideoThumbnail(String videoPath, int type, long durationMs) throws IOException {
        // The 140 by 140 size only takes effect for type 3; type 1 caps the longest side at 512,
        // and other types return the frame as decoded.
        return getVideoFrame(videoPath, type, 140, 140,
                durationMs);
    }

    /**
     * 获得视频指定帧缩略图
     *
     * @param type
     *            1表示长宽不超过512的缩略图; 3表示指定宽高的缩略图;
     */
    public static Bitmap getVideoFrame(String videoPath, int type, int width, int height, long durationMs) throws IOException {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // getFrameAtTime expects microseconds, hence the factor of 1000.
            bitmap = retriever.getFrameAtTime(durationMs * 1000);
        } catch (RuntimeException ex) {
            bitmap = null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
            }
        }

        if (bitmap == null) {
            return null;
        }

        if (type == 1) {
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            int max = Math.max(bWidth, bHeight);
            if (max > 512) {
                // A 1920 by 1080 frame scales by 512/1920 to 512 by 288; frames whose longest side
                // is 512 or less are kept as they are.
                float scaleSize = 512 / (float) max;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bWidth * scaleSize), Math.round(bHeight * scaleSize), true);
            }
        } else if (type == 3) {
            // Scales and center-crops to width by height, recycling the full-size frame.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

}
