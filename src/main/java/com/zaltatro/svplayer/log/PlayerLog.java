/*
 * Thin wrapper over android.util.Log that prefixes every tag with SVPlayer- and turns a null
 * message into the text "null".
 */
package com.zaltatro.svplayer.log;

import android.util.Log;

/**
 * 播放器日志。
 */
public final class PlayerLog {

    private static final String PREFIX = "SVPlayer-";

    private PlayerLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
