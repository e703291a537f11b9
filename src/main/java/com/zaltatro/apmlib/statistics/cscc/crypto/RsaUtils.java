/*
 * Encrypts a string with an RSA public key given as Base64 text. The key is Base64-decoded, parsed
 * as an X.509 SubjectPublicKeyInfo, and used with PKCS#1 v1.5 padding.
 */
package com.zaltatro.apmlib.statistics.cscc.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * RSA 加密
     *
     * @param text  文本
     * @param b64Pk rsa public Key
     */
    public static byte[] encrypt(String text, String b64Pk) {
        byte[] result = null;
        // The default-charset bytes of text must fit one RSA block: with PKCS#1 padding that is at
        // most the key length minus 11 bytes, for example 245 for a 2048-bit key, and longer text
        // fails.
        try {
            //使用RSA算法
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //明文，使用平台默认编码
            byte[] bytesData = text.getBytes();
            //公钥转换
            PublicKey publicKey = parsePublicKey(b64Pk);
            //使用上面的公钥加密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            //加密
            result = cipher.doFinal(bytesData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any step failed, including key parsing.
        return result;
    }

    /**
     * 将base64的公钥转化为PublicKey对象
     */
    public static PublicKey parsePublicKey(String b64Pk) throws Exception {
        //base64解码公钥并返回字节数组
        byte[] buffer = decodeBase64(b64Pk);
        //x509 二进制密钥规范
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        //指定RSA算法
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        //生成 公钥
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * base64解析，返回字节数组
     */
    public static byte[] decodeBase64(String s) {
        // DEFAULT accepts line breaks in the input; malformed Base64 throws
        // IllegalArgumentException, which parsePublicKey passes on to its caller.
        return Base64.decode(s, Base64.DEFAULT);
    }
}
