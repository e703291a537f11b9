package com.zaltatro.common.utils;

import android.util.Log;

/**
 * Debug log; info lines are written only while enabled.
 */
public class Logger2 {
    public static boolean DEBUG = false;
    public static boolean enabled = DEBUG;
    private static final String TAG = "Logger2";

    public static void info(String msg) {
        infoWithTag(TAG, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void errorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
