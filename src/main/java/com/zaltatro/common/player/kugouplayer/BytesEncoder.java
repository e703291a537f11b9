package com.zaltatro.common.player.kugouplayer;

import android.util.Base64;

/**
 * Encodes bytes for a query parameter, as Base64 text on one line.
 */
public class BytesEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
