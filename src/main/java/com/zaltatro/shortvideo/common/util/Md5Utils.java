/*
 * MD5 digests of strings (as UTF-8), byte arrays and files, turned into hex by StringUtils2. The
 * alias methods all reach md5(byte[]) or getFileMd5, and every failure returns null instead of
 * throwing.
 */
package com.zaltatro.shortvideo.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 摘要工具，结果为小写十六进制。
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        return md5(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return StringUtils2.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(File file) {
        return getFileMd5(file);
    }

    public static String getMd5(String str) {
        return md5(str);
    }

    public static String encrypt(String str) {
        return md5(str);
    }

    public static String digest(byte[] data) {
        return md5(data);
    }

    public static String getFileMd5(File file) {
        // Directories and missing files return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so large files are hashed without being loaded whole into
            // memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return StringUtils2.toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on error, so the stream is always closed.
            IoUtils.closeQuietly(in);
        }
    }
}
