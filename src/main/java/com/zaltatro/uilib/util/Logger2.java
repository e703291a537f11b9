/*
 * Writes Android log entries under a fixed tag prefix, and only if UiLibConfig reported debug mode
 * when this class was loaded. info, debug and error add a caller location taken from the stack
 * trace.
 */
package com.zaltatro.uilib.util;

import android.util.Log;

import com.zaltatro.uilib.UiLibConfig;

public class Logger2 {
    private static String prefix = "KGUILog-";
    public static final boolean DEBUG = UiLibConfig.getInstance().isDebug();
    public static boolean verbose = false;

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(prefix + tag, msg == null ? "" : msg + stackLocation(4));
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(prefix + tag, msg + stackLocation(4));
            recordMessage(msg);
        }
    }

    public static void error(String tag, String msg) {
        if (DEBUG) {
            Log.e(prefix + tag, msg == null ? "" : msg + stackLocation(4));
            recordMessage(msg);
        }
    }

    /**
     * Index 4 is counted from the top of the current trace, so adding a wrapper method shifts
     * which frame is reported; an out-of-range index yields an empty string.
     */
    private static String stackLocation(int idx) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements == null || idx < 0 || idx >= elements.length) {
            return "";
        } else {
            return "\n==> at " + elements[idx];
        }
    }

    public static void recordMessage(String msg) {
    }
}
