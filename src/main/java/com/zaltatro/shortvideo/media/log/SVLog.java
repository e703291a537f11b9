/*
 * A static pass-through to android.util.Log at the info, debug, warning and error levels. It adds
 * no filtering, formatting or tag prefix.
 */
package com.zaltatro.shortvideo.media.log;

import android.util.Log;

/**
 * Log of the media module, written to the platform log.
 */
public class SVLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
