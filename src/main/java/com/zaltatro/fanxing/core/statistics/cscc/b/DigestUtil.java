/*
 * Hashes bytes with MD5 and writes each of the 16 digest bytes as two lower-case hex digits, which
 * gives a 32-character string.
 */
package com.zaltatro.fanxing.core.statistics.cscc.b;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of bytes.
 */
public class DigestUtil {

    public String digest(byte[] bytes) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure returns an empty string instead of throwing.
            return "";
        }
    }
}
