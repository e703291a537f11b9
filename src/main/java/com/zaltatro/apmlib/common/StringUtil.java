/*
 * URL-encodes values in UTF-8 for a query string.
 */
package com.zaltatro.apmlib.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    /**
     * URL-encodes a value for the report query; null becomes "".
     */
    public static String formatParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces at both ends are trimmed before encoding, so " a b " becomes "a+b".
            return URLEncoder.encode(value.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
