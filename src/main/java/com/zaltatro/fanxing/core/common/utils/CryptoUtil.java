/*
 * Turns a Base64 PKCS#8 string into an RSA private key and uses it to decrypt PKCS#1 v1.5 padded
 * data; malformed keys or ciphertext reach the caller as exceptions.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helpers: a private key from its Base64 PKCS#8 form, and decryption with it.
 */
public class CryptoUtil {

    public static PrivateKey getPrivateKey(String base64Key) throws Exception {
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    public static byte[] decryptByPrivateKey(byte[] data, PrivateKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // data must be a single RSA block, no longer than the key's modulus in bytes (256 for a
        // 2048-bit key).
        return cipher.doFinal(data);
    }
}
