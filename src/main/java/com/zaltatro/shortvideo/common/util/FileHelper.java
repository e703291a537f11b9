/*
 * Thin delegates to FileUtils2; isFileExist is true only for a regular file, not a directory, and
 * empty paths give null or 0.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.File;

/**
 * 上传用到的文件查询，见FileUtils2。
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static File getFile(String path) {
        return FileUtils2.getFile(path);
    }

    public static long getFileSize(String path) {
        return FileUtils2.getFileSize(path);
    }

    public static boolean isFileExist(String path) {
        return FileUtils2.isFileExists(path);
    }
}
