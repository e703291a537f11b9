package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.util.AesCipher;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Login parameters: the encrypted parameter block (AES with the login key, as hex), the client
 * time and the two device tokens t1 (model and build) and t2 (hardware).
 */
public class PlayerCrypto {
    /**
     * The key the login server decrypts the block with.
     */
    public static String cryptKey = "YOUR_LOGIN_KEY";

    public static String encrypt(Map<String, Object> params) {
        return AesCipher.encryptString(new JSONObject(params).toString(), cryptKey);
    }

    public static String getClientTimeMs(Context context) {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getT1(Context context) {
        return Md5Utils.md5(Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT);
    }

    public static String getT2(Context context) {
        return Md5Utils.md5(Build.BOARD + "/" + Build.HARDWARE);
    }
}
