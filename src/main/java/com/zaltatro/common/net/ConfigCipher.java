/*
 * Decodes with default flags; malformed input makes Base64.decode throw IllegalArgumentException.
 */
package com.zaltatro.common.net;

import android.util.Base64;

/**
 * The transfer encoding of the config profile: the compressed profile travels as Base64 text.
 */
public class ConfigCipher {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
