/*
 * Hex MD5 of a string's bytes, taken either in the platform default charset or in a named one.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.crypto.Md5Utils;

import java.io.UnsupportedEncodingException;

public class Md5Util {

    public String md5(String text) {
        return Md5Utils.md5Hex(text.getBytes());
    }

    public String md5WithCharset(String text, String charset) {
        try {
            return Md5Utils.md5Hex(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the default-charset digest instead of failing.
            return md5(text);
        }
    }
}
