/*
 * Inserts a row describing a local file into MediaStore's external video table so galleries list
 * it. A null context or empty path returns silently, and insert failures are only logged, never
 * thrown.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * 把本地视频登记到系统媒体库，使相册能看到。
 */
public final class MediaStoreUtils {

    private MediaStoreUtils() {
    }

    /**
     * @param time     拍摄时间，毫秒
     * @param duration 时长，毫秒
     */
    public static void insertVideo(Context context, String path, long time, long duration) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // The MIME type is always mp4, whatever the file's extension.
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        // DATE_TAKEN is in milliseconds but DATE_ADDED is in seconds, so a time of 5000 stores 5.
        values.put(MediaStore.Video.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Video.Media.DURATION, duration);
        // The size is read at call time; a missing file records 0.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            FxLog.warn("MediaStoreUtils", "insertVideo failed: " + e);
        }
    }
}
