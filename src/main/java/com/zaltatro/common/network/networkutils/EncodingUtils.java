/*
 * Checks header values for characters outside printable ASCII and URL-encodes such values in
 * UTF-8.
 */
package com.zaltatro.common.network.networkutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Header values must be printable ASCII; anything else is sent URL-encoded.
 */
public class EncodingUtils {

    public static boolean needsEncoding(String value) {
        // A null value never needs encoding.
        if (value == null) {
            return false;
        }
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);
            // Control characters other than tab, plus DEL and everything above it, need encoding;
            // "café" is flagged, and encode turns it into "caf%C3%A9".
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                return true;
            }
        }
        return false;
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
