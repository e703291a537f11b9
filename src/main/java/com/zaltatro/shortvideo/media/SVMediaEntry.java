/*
 * Stores the application Context in a static field and loads native libraries through
 * api.utils.JniUtils, returning whether loading succeeded.
 */
package com.zaltatro.shortvideo.media;

import android.content.Context;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;

public class SVMediaEntry {

    private static final String TAG = SVMediaEntry.class.getSimpleName();

    public static Context sAppContext = null;

    public static boolean init(Context context) {
        sAppContext = context;
        return JniUtils.loadLibrarys();
    }
}
