/*
 * Streams an AES-encrypted file through a decrypting CipherInputStream into the output path, 8 KB
 * at a time, and closes both streams when the copy ends or fails.
 */
package com.zaltatro.fanxing.core.common.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an AES-encrypted file into another file.
 */
public class AesFileUtils {

    public static void decryptFile(String aesKey, String inPath, String outPath) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used directly as the AES key, so they must come to 16, 24 or
        // 32 bytes; any other length makes init throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes("UTF-8"), "AES"));
        InputStream in = new CipherInputStream(new FileInputStream(inPath), cipher);
        OutputStream out = new FileOutputStream(outPath);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
