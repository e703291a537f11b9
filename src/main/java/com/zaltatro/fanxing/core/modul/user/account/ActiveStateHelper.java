/*
 * Keeps process-wide static state: firstActive stays true until setFirstActive changes it, and
 * backgroundTime holds the wall-clock milliseconds of the last markBackgroundTime call, reset to 0
 * by onForeground.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.app.Activity;

/**
 * Tracks whether the app is in its first active period since launch and when it last went to
 * the background.
 */
public class ActiveStateHelper {
    private static boolean firstActive = true;
    private static long backgroundTime;

    public static boolean isFirstActive(Activity activity) {
        return firstActive;
    }

    public static void setFirstActive(boolean active) {
        firstActive = active;
    }

    public static void markBackgroundTime() {
        backgroundTime = System.currentTimeMillis();
    }

    /**
     * Called when a screen comes back to the front: the background period, if any, has ended.
     */
    public static void onForeground() {
        backgroundTime = 0;
    }
}
