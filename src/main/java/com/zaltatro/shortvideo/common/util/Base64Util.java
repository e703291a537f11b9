/*
 * Base64 helpers: encode turns a string's UTF-8 bytes into single-line Base64 and decode reverses
 * it; null input gives null.
 */
package com.zaltatro.shortvideo.common.util;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 编解码（无换行）。
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** 非法输入抛出IOException */
    public static byte[] decode(String str) throws IOException {
        if (str == null) {
            return null;
        }
        try {
            // DEFAULT decoding also accepts input with line breaks; bad input's
            // IllegalArgumentException is rethrown as an IOException.
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
