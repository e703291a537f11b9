/*
 * AES-256 in CBC mode over byte arrays, with the IV built from a device IMEI string. The key
 * string's UTF-8 bytes are zero-padded or cut to 32 bytes. The IMEI's UTF-8 bytes are zero-padded
 * to 16, and the String-IMEI overloads build that IV through toIvBytes before calling the byte[]
 * overloads. An empty key turns both directions into a pass-through, and a failure in the cipher
 * returns null instead of throwing.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * desc   : 辅助加密工具类
 */
public class AesCipher {
    /**
     * 将IMEI 转换成 初始化向量
     */
    public static byte[] toIvBytes(String imei) {
        byte[] ivBytes = null;
        try {
            // A null imei throws NullPointerException here, which the catch below does not handle.
            ivBytes = imei.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        // Reached only after the encoding exception; the IV is then all zero bytes.
        if (ivBytes == null) {
            ivBytes = new byte[16];
        } else if (ivBytes.length < 16) {
            // 不足16字节时补零
            byte[] newBytes = new byte[16];
            // For example, a 15-digit IMEI gives 15 bytes plus one trailing zero. Input longer
            // than 16 bytes is returned unchanged, and the ciphers read only its first 16 bytes.
            System.arraycopy(ivBytes, 0, newBytes, 0, ivBytes.length);
            ivBytes = newBytes;
        }

        return ivBytes;
    }

    /**
     * 解密
     *
     * @param aesKey 密钥
     * @param srcStr 需要解密的数据
     * @param imei   设备IMEI
     */
    public static String decrypt(String aesKey, String imei, byte[] srcStr) {
        return decrypt(aesKey, srcStr, toIvBytes(imei));
    }

    public static String decrypt(String aesKey, byte[] src, byte[] imeiBytes) {

        // With no key, the bytes are decoded as UTF-8 text instead of decrypted, which mirrors the
        // pass-through in encrypt.
        if (TextUtils.isEmpty(aesKey)) {
            if (ApmLog.enabled) {
                ApmLog.error("BLUE",
                        "empty aesKey is AesToll.encryptWithImeiIv");
            }
            try {
                return new String(src, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        try {
            // Key bytes are zero-padded or truncated to exactly 32, so AES-256 is always used; for
            // example, key "abc" gives 3 bytes followed by 29 zeros.
            byte[] key = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Only bytes 0 to 15 of the IV array are used; a shorter array throws here, and the
            // method then returns null.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(imeiBytes, 0, 16));
            byte[] bytes = cipher.doFinal(src);
            return new String(bytes, "UTF-8");
        } catch (Exception ignored) {
            // A wrong key or IV, bad padding or any other cipher error ends as null.
            return null;
        }
    }


    /**
     * aes 加密器
     *
     * @param aesKey 密钥
     * @param str    待加密的字符串
     * @param imei   IME 标识
     * @return 加密后的byte数组
     */
    public static byte[] encrypt(String aesKey, String imei, byte[] str) {

        return encrypt(aesKey, str, toIvBytes(imei));
    }

    public static byte[] encrypt(String aesKey, byte[] src, byte[] imeiBytes) {

        if (TextUtils.isEmpty(aesKey)) {
            if (ApmLog.enabled) {
                ApmLog.error("BLUE",
                        "empty aesKey is AesToll.encryptWithImeiIv");
            }
            // With an empty key, the input array itself is returned unencrypted.
            return src;
        }

        byte[] result = null;
        try {
            byte[] key = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(imeiBytes, 0, 16));
            result = cipher.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when encryption failed, after the stack trace has been printed.
        return result;
    }



}
