/*
 * Converts text to UTF-8 bytes and returns the hex MD5 that Md5Utils computes for them; null text
 * throws.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.crypto.Md5Utils;

import java.nio.charset.StandardCharsets;

/**
 * Hex MD5 digests for signs and generated ids.
 */
public class DigestUtil {

    public String digest(byte[] data) {
        return Md5Utils.md5Hex(data);
    }

    public static String digestString(String text) {
        return new DigestUtil().digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
