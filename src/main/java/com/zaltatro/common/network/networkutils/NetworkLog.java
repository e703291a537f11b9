/*
 * debug writes under the caller's tag only while debugEnabled is set, whereas log and error always
 * write under the fixed "network" tag.
 */
package com.zaltatro.common.network.networkutils;

import android.util.Log;

/**
 * Log of the network layer; debug lines are written only when debug logging is on.
 */
public class NetworkLog {
    private static final String TAG = "network";
    private static volatile boolean debugEnabled = false;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(Throwable e) {
        // The throwable is passed along too, so its stack trace is logged.
        Log.e(TAG, String.valueOf(e), e);
    }
}
