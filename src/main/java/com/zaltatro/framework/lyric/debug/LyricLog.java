package com.zaltatro.framework.lyric.debug;

import android.util.Log;

/**
 * Logging of the lyric drawing code.
 */
public class LyricLog {
    private static final String TAG = "Lyric";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs where it was called from.
     */
    public static void trace() {
        Log.w(TAG, "trace", new Throwable());
    }

    /**
     * Warns about an empty or missing array before it is read.
     */
    public static void checkArray(long[] values) {
        if (values == null || values.length == 0) {
            Log.w(TAG, "empty time array", new Throwable());
        }
    }
}
