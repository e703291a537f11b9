/*
 * Single static entry point that deletes a file by path through FileUtils2.
 */
package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.FileUtils2;

/**
 * 文件删除，见FileUtils2。
 */
public final class FileHelper {

    private FileHelper() {
    }

    public static void deleteFile(String path) {
        FileUtils2.deleteFile(path);
    }
}
