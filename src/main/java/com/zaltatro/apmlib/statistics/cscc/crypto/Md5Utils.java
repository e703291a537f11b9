/*
 * Computes MD5 digests and renders them as lowercase hex through HexUtils.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * md5摘要
     */
    public static byte[] digest(byte[] data) {
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 16 bytes, or null if MD5 is unavailable.
        return digest;
    }

    /**
     * 生成MD5摘要，返回16进制字符串
     */
    public static String md5Hex(byte[] data) {
        // A 32-character string, or null when digest returned null.
        return HexUtils.toHexString(digest(data));
    }
}
