/*
 * Fails every licence check and logs the path it was given.
 */
package com.zaltatro.shortvideo.media.detect.utils;

import android.content.Context;

import com.zaltatro.shortvideo.media.log.SVLog;

/**
 * The face-tracking licence check. It needs the face-tracking SDK's own verification, which this
 * build does not have, so no licence passes it.
 */
public class STLicenseUtils {
    private static final String TAG = "STLicenseUtils";
    public static boolean mIsOnlineLinsense = false;

    public static boolean checkLicense(Context context, String licensePath) {
        SVLog.e(TAG, "face-tracking licence can't be verified: " + licensePath);
        // Returns false for any context and path, including null.
        return false;
    }
}
