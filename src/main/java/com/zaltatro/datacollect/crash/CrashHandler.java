/*
 * Puts itself in front of the previous default uncaught-exception handler. init captures the
 * current default. On a crash, the handler first reports a CrashInfo through
 * CrashReporter.reportCrash and then calls the captured handler, so the usual crash handling still
 * follows.
 */
package com.zaltatro.datacollect.crash;

import android.content.Context;

import com.zaltatro.datacollect.CrashReporter;
import com.zaltatro.datacollect.crash.model.CrashInfo;

/**
 * Records every uncaught exception as a crash report, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /** Once per process: a handler installed later (UmsAgent's) wraps this one and hides it. */
    private static boolean installed;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static void init(Context context) {
        // Read before installing, so the chain keeps whatever handler was the default at this
        // moment. This is null when none was set.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!installed) {
            installed = true;
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while reporting is caught here, so the previous handler still runs.
        try {
            CrashReporter.reportCrash(new CrashInfo(thread, throwable));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // When there was no previous handler, nothing runs after reporting.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
