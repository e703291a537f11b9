/*
 * Converts bytes to lowercase hexadecimal text, two characters per byte.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

public class HexUtils {
    protected static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] b) {
        if (b == null) return null;

        char[] hexChars = new char[b.length * 2];
        int v;
        for (int j = 0; j < b.length; j++) {
            // Masking removes sign extension: byte 0xAB (-85) becomes 171, giving 'a' from
            // 171>>>4=10 and 'b' from 171&15=11.
            v = b[j] & 0xFF;
            hexChars[j * 2] = HEX_CHARS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
}
