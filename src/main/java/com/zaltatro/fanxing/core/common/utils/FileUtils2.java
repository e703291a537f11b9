/*
 * Resolves app-private folders: getRootDir picks external files storage when it is mounted and
 * available and falls back to internal files, while getDir and getDiskCacheDir create named
 * subfolders on demand. deleteFile removes a file or a whole tree depth-first.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's storage folders: under the app's external files folder when the external storage is
 * mounted, else under its internal files folder.
 */
public class FileUtils2 {

    /**
     * The root folder path of the app's files.
     */
    public static String getRootDir(Context context) {
        File dir = null;
        // Even with storage reported mounted, getExternalFilesDir can return null, which the next
        // check covers with internal storage.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * A named folder under the root, created when missing.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(getRootDir(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getDirectory(Context context, String name) {
        return getDir(context, name);
    }

    public static File getDownloadDir(Context context) {
        return getDir(context, "download");
    }

    /**
     * A named folder under the app's cache folder.
     */
    public static File getDiskCacheDir(Context context, String name) {
        // Unlike getRootDir, no mount state is checked; the internal cache is used only when the
        // external cache folder is null.
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that is not empty; their
                // results are ignored, and if any remains the final delete returns false.
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
