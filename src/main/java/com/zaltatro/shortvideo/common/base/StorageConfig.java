/*
 * Gives the app's external-storage root as one absolute path, fixed at class load and ending in a
 * slash.
 */
package com.zaltatro.shortvideo.common.base;

import android.os.Environment;

/**
 * 应用在外部存储上的根目录，以"/"结尾。
 */
public final class StorageConfig {

    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/coolchild/";

    private StorageConfig() {
    }
}
