/*
 * Resolves internal and external cache paths for a Context and deletes single files or whole
 * directory trees. Exceptions are printed and swallowed instead of thrown.
 */
package com.zaltatro.fanxing.allinone.base.log.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 *
 * 缓存文件存储路径
 */
public class CacheDirUtils {


    /**
     * 获取存储路径
     *
     * @return 路径
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getCacheDir();
        if (dir == null) {
            // This is the fallback when getCacheDir returns null. File normalizes away the
            // trailing slash, so the result matches the usual form.
            String path = "/data/data/" + context.getPackageName() + "/cache/";
            dir = new File(path);
        }

        return dir.getAbsolutePath();
    }

    public static String getExternalCachePath(Context context,
                                              String relativePath) {
        try {
            String basePath;
            // The internal cache is used only when external storage is both unmounted and
            // removable. In every other case the external cache dir is used.
            if (!Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    && Environment.isExternalStorageRemovable()) {
                basePath = context.getCacheDir().getAbsolutePath();
            } else {
                basePath = context.getExternalCacheDir().getAbsolutePath();
            }
            return new File(basePath + File.separator + relativePath)
                    .getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(context.getCacheDir(), relativePath).getAbsolutePath();
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     *
     * @param path 文件路径
     */
    public static void deleteRecursively(String path, int maxCount) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File f = new File(path);
            if (f.exists()) {
                // Children are deleted depth-first before their parent, because File.delete fails
                // on a non-empty directory.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    // listFiles returns null for an unreadable directory. Its children are then
                    // skipped, and deleting the directory itself simply returns false.
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteRecursively(files[i].getAbsolutePath(),
                                    maxCount);
                        }
                    }
                }
                CacheDirUtils.deleteFile(f, maxCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null; otherwise returns the result of File.delete.
     */
    public static boolean deleteFile(File file, int maxCount) {
        if (file == null) {
            return false;
        }
        return file.delete();
    }

}
