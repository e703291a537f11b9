/*
 * Null-tolerant path helpers over java.io.File: existence checks, recursive delete, splitting a
 * path into name and parent at '/', size lookup and whole-file writes. Empty paths give false,
 * null or 0 instead of throwing.
 */
package com.zaltatro.shortvideo.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件路径工具。
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    public static boolean exists(String path) {
        // Also true for directories; isFileExists accepts only regular files.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 删除文件或目录（含其内容）
     * @return 删除后路径不再存在时为true
     */
    public static Boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        deleteRecursively(file);
        // The result checks the path, not the delete calls, so a path that never existed also
        // gives true.
        return !file.exists();
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    private static void deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // returns null on an I/O error, which skips the loop.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** 路径或URL最后一个“/”之后的部分 */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // For example, "a/b/c.mp4" gives "c.mp4", "c.mp4" stays whole, and a trailing slash gives
        // "".
        return index < 0 ? path : path.substring(index + 1);
    }

    public static String getDirectoryPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // For example, "a/b/c.mp4" gives "a/b", while "/c.mp4" and "c.mp4" both give "".
        return index < 0 ? "" : path.substring(0, index);
    }

    public static File getFile(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    /** 文件字节数，不存在时为0 */
    public static long getFileSize(String path) {
        // File.length is 0 for a missing file.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** 写入（覆盖）文件，必要时创建上级目录 */
    public static boolean writeBytes(String path, byte[] data) {
        if (TextUtils.isEmpty(path) || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the stream below throws and
            // the method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
