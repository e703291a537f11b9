/*
 * Checks that external storage is mounted and has at least 50 MiB free (50 × 1024 × 1024 =
 * 52,428,800 bytes) for the video cache.
 */
package com.zaltatro.svplayer.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储空间检查。
 */
public final class FileSizeUtil {

    /** 视频缓存至少需要的外部存储空闲字节数 */
    public static final long MIN_AVAILABLE_BYTES = 50L * 1024 * 1024;

    private FileSizeUtil() {
    }

    /** 外部存储已挂载且空闲空间不少于 MIN_AVAILABLE_BYTES */
    public static boolean isExternalMemorySizeAvailable() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        // Any error from StatFs, such as an unreadable path, counts as not enough space.
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBytes() >= MIN_AVAILABLE_BYTES;
        } catch (Exception e) {
            return false;
        }
    }
}
