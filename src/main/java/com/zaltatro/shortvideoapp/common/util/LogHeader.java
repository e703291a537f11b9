/*
 * Builds the traceability comment for processed video files.
 */
package com.zaltatro.shortvideoapp.common.util;

import android.os.Build;

/**
 * The comment written into a processed video file: the platform, the device model and two values
 * the caller gives (size, or origin and camera facing), for tracing a file back to its source.
 */
public class LogHeader {

    public static String buildHeader(int first, int second) {
        // Five semicolon-separated fields: the fixed platform text, Build.MODEL, the SDK level,
        // then the two caller values.
        return "android;" + Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + first + ";" + second;
    }
}
