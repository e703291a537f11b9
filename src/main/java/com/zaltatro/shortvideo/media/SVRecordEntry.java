/*
 * Stores the application Context in a static field, exposes a fixed ENABLE_ST flag, and loads
 * native libraries through api.record.utils.JniUtils, returning the result.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.record.utils.JniUtils;

public class SVRecordEntry {

    private static final String TAG = SVRecordEntry.class.getSimpleName();

    public static Context sAppContext = null;

    public static final boolean ENABLE_ST = false;

    public static boolean init(Context context) {
        sAppContext = context;
        return JniUtils.loadLibrarys();
    }
}
