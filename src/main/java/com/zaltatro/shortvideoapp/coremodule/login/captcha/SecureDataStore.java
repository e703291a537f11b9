/*
 * Stores one string per name in the app's private files directory, written and read as UTF-8. I/O
 * errors are printed and swallowed: save fails silently, and read then returns null.
 */
package com.zaltatro.shortvideoapp.coremodule.login.captcha;

import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a string in a private file of the app, by file name.
 */
public class SecureDataStore {

    private static File file(String name) {
        return new File(AppManager.getApplication().getFilesDir(), name);
    }

    public static void saveData(String data, String name) {
        try {
            // FileOutputStream without append replaces any earlier content of the file.
            OutputStream out = new FileOutputStream(file(name));
            try {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readData(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                // The buffer is sized by the file length, which assumes the file fits in an int.
                byte[] bytes = new byte[(int) f.length()];
                int off = 0;
                int n;
                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends.
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                // Decodes only the bytes actually read, which can be fewer than the file length.
                return new String(bytes, 0, off, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearData(String name) {
        // The result of delete is ignored, and a missing file is not an error.
        file(name).delete();
    }
}
