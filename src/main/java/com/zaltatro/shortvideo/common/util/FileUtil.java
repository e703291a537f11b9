/*
 * Single delegate to FileUtils2.writeBytes, which overwrites the file and creates parent
 * directories.
 */
package com.zaltatro.shortvideo.common.util;

/**
 * 文件写入，见FileUtils2。
 */
public final class FileUtil {

    private FileUtil() {
    }

    public static boolean writeBytes(String path, byte[] data) {
        return FileUtils2.writeBytes(path, data);
    }
}
