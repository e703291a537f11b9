/*
 * Static path-based file checks and deletion, each forwarded unchanged to FileUtils2.
 */
package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.FileUtils2;

/**
 * 文件查询与删除，见FileUtils2。
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static void deleteFile(String path) {
        FileUtils2.deleteFile(path);
    }

    public static boolean isFileExist(String path) {
        return FileUtils2.isFileExists(path);
    }
}
