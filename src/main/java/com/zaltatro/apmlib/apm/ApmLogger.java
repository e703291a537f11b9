/*
 * Logs at error level under the "kgasset" tag when checkMainThread runs on the main looper, and
 * only while ApmLog is enabled.
 */
package com.zaltatro.apmlib.apm;

import android.os.Looper;

import com.zaltatro.apmlib.ApmLog;

public class ApmLogger {
    public static void checkMainThread() {
        if (ApmLog.enabled) {
            // True on any thread other than the main one; a null message is passed along.
            final boolean isBackground = Looper.getMainLooper() != Looper.myLooper();
            logThreadState(isBackground);
        }
    }

    public static void logThreadState(boolean isBackground) {
        logIfMainThread(null, isBackground);
    }

    public static void logIfMainThread(String log, boolean isBackground) {
        if (!isBackground) {
            logMessage(log);
        }
    }

    public static void logMessage(String log) {
        if (ApmLog.enabled) {
            ApmLog.error("kgasset", log);
        }
    }
}
