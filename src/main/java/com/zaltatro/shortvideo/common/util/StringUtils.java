/*
 * URL-encodes strings as UTF-8 and maps null to the empty string.
 */
package com.zaltatro.shortvideo.common.util;

import java.net.URLEncoder;

/**
 * 字符串编码。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** 按UTF-8做URL编码，null 返回 "" */
    public static String encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Form encoding: "a b&c" becomes "a+b%26c"; if encoding fails, the input is returned
            // unchanged.
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }
}
