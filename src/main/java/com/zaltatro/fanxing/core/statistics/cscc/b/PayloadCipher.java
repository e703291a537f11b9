/*
 * AES-CBC encrypts and decrypts statistics payloads, using a key taken from a string and an IV
 * that defaults to the UTF-8 bytes of the device id held by CryptMgr. The two-argument overloads
 * fetch defaultIv() and pass it to the three-argument versions. When the key is empty, both
 * directions return the data unchanged, and decrypt only turns it into UTF-8 text. A failure
 * inside the cipher gives null rather than an exception, so callers must check for null.
 */
package com.zaltatro.fanxing.core.statistics.cscc.b;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.statistics.cscc.CryptMgr;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PayloadCipher {
    /**
     * A device id shorter than 16 bytes is zero-padded to 16, so an 8-byte id becomes those 8
     * bytes plus 8 zeros. A longer id is returned at full length, and only its first 16 bytes are
     * used, because the IvParameterSpec reads offset 0, length 16.
     */
    public static byte[] defaultIv() {
        byte[] iv = CryptMgr.getInstance().deviceId.getBytes(StandardCharsets.UTF_8);
        if (iv == null) {
            iv = new byte[16];
        } else if (iv.length < 16) {
            byte[] temp = new byte[16];
            System.arraycopy(iv, 0 ,temp, 0, iv.length);
            iv = temp;
        }
        return iv;
    }
    public static String decrypt(String aesKey, byte[] bytes) {
        return decrypt(aesKey, bytes, defaultIv());
    }

    public static String decrypt(String aesKey, byte[] bytes, byte[]aesIv) {
        if(TextUtils.isEmpty(aesKey)) {
            FxLogger.i("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            return new String(bytes, StandardCharsets.UTF_8);
        }
        try {
            // The key bytes are cut or zero-padded to exactly 32, so any non-empty key gives a
            // 256-bit AES key; a 5-character ASCII key becomes 5 bytes followed by 27 zeros.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(aesKey.getBytes(StandardCharsets.UTF_8), 32), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Only the first 16 bytes of aesIv are read; an array shorter than 16 makes this
            // constructor throw, and the catch below turns that into null.
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv, 0, 16);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptBytes  = cipher.doFinal(bytes);
            return new String(decryptBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static byte[] encrypt(String aesKey, byte[] bytes) {
        return encrypt(aesKey, bytes, defaultIv());
    }

    public static byte[] encrypt(String aesKey, byte[] bytes, byte[]aesIv) {
        if(TextUtils.isEmpty(aesKey)) {
            FxLogger.i("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            return bytes;
        }
        // Stays null when one of the listed crypto exceptions occurs. Other exceptions, such as
        // the one thrown when the IV array holds fewer than 16 bytes, are not caught here and
        // reach the caller.
        byte[] encryptedBytes = null;
        try {
            byte[] keyBytes = Arrays.copyOf(aesKey.getBytes(StandardCharsets.UTF_8), 32);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv, 0, 16);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encryptedBytes = cipher.doFinal(bytes);
        } catch ( NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return encryptedBytes;
    }
}
