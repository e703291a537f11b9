/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding. The key is derived from any
 * string by padding or cutting it to 32 characters. The byte methods return null on any cipher
 * failure. encryptString and decryptString wrap them with UTF-8 conversion and an uppercase
 * hexadecimal form of the ciphertext, so a string encrypted here decrypts with the same key
 * string.
 */
package com.zaltatro.common.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密工具类
 */
public class AesCipher {
    /**
     * 将密钥补齐或截断为32字节
     */
    private static SecretKeySpec buildKey(String key) {
        if (key == null) {
            key = "";
        }

        // Example: key "abc" becomes "abc" plus 29 '0' characters, and a 40-character key keeps
        // its first 32; a null key is treated as empty.
        final int keyLength = 32; 		// 密钥长度
        StringBuffer sb = new StringBuffer(keyLength);
        sb.append(key);
        while (sb.length() < keyLength) {
            sb.append("0");
        }

        if (sb.length() > keyLength) {
            sb.setLength(keyLength);
        }

        String kvalue = sb.toString();
        // The length is counted in characters, so a key with non-ASCII characters gives more than
        // 32 UTF-8 bytes. AES rejects that length at cipher.init, and encrypt and decrypt then
        // return null.
        byte[] values = kvalue.getBytes(StandardCharsets.UTF_8);

        return new SecretKeySpec(values, "AES"); // 生成密钥对象
    }

    /**
     * 加密
     *
     * @param cleartext
     *            明文字节
     * @return
     */
    public static byte[] encrypt(byte[] cleartext, String ScKey) {
        try {
            SecretKeySpec skeySpec = buildKey(ScKey);
            System.out.println(skeySpec);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // 填充模式

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec); // 初始化模式和密钥
            // PKCS5 padding rounds up to the next 16-byte block: 5 bytes of input give 16 bytes of
            // ciphertext, and 16 give 32.
            return cipher.doFinal(cleartext); // 加密并返回字节流
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 加密
     *
     * @param cleartext
     *            明文
     * @return
     */
    public static String encryptString(String cleartext, String ScKey) {
        byte[] arrClear = null;
        try {
            arrClear = cleartext.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The output is two uppercase hex digits per ciphertext byte, so 16 bytes give 32
        // characters.
        byte[] encrypted = encrypt(arrClear, ScKey);

        // 返回密文
        return toHex(encrypted);
    }

    /**
     * 解密
     *
     * @param encrypted
     *            待解密内容的字节流
     * @return
     */
    public static byte[] decrypt(byte[] encrypted, String ScKey) {
        try {
            SecretKeySpec skeySpec = buildKey(ScKey);

            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding"); // 填充模式
            cipher.init(Cipher.DECRYPT_MODE, skeySpec); // 初始化模式和密钥

            // 解密并返回字节流
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解密
     *
     * @param encrypted
     *            密文内容
     * @param ScKey
     *            解密密钥
     * @return 明文
     */
    public static String decryptString(String encrypted, String ScKey) {
        byte[] arrEncrypted = null;
        try {
            // Malformed hex makes parseInt throw and leaves the array null; decrypt then fails and
            // the method returns null.
            arrEncrypted = hexToBytes(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] decrypted = decrypt(arrEncrypted, ScKey);

        // 返回明文
        if (decrypted != null) {
            return new String(decrypted, StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * 将字节流转换成十六进制字符串
     *
     * @param buf
     *            字节流
     * @return
     */
    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so -1 becomes 255 and prints as ff; a
            // single digit such as a gets a leading 0.
            int tmp = 0xFF & buf[i];
            String str = Integer.toHexString(tmp);
            if (str.length() == 1) {
                result.append("0");
            }

            result.append(str);
        }

        return result.toString().toUpperCase();
    }

    /**
     * 将字符串转换成字节流
     *
     * @param hexStr
     *            字符串
     * @return
     */
    private static byte[] hexToBytes(String hexStr) {
        // Fewer than two characters give an empty array; for an odd length the last character is
        // dropped, because the length is halved with integer division.
        if (hexStr == null || hexStr.length() < 2) {
            return new byte[] {};
        }

        // 字符串统一成小写
        hexStr = hexStr.toLowerCase();

        int length = hexStr.length() / 2;
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            String hex = hexStr.substring(i * 2, i * 2 + 2);

            int nValue = Integer.parseInt(hex, 16); // 将16进制的字符串转换成数字
            out[i] = (byte) (nValue & 0xFF);
        }

        return out;
    }
}
