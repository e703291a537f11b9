/*
 * Eager singleton holding one ApmMonitor, which counts sampling decisions and logs each one with
 * running totals.
 */
package com.zaltatro.common.app.monitor;

import android.util.Log;

/**
 * The app's monitor of what the APM library picked up for sending.
 */
public class AppMonitor {

    private static final AppMonitor instance = new AppMonitor();
    private final ApmMonitor apmMonitor = new ApmMonitor();

    public static AppMonitor getInstance() {
        return instance;
    }

    public ApmMonitor getApmMonitor() {
        return apmMonitor;
    }

    public static class ApmMonitor {
        private int picked;
        private int skipped;

        /**
         * Counts the item as picked (sent) or skipped by sampling.
         */
        public synchronized void record(boolean pickUp, String item) {
            // synchronized, so concurrent callers cannot lose increments; the counters only grow
            // and are never reset.
            if (pickUp) {
                picked++;
            } else {
                skipped++;
            }
            // The totals are shown as picked/skipped, so a third pick after one skip logs "picked
            // x (3/1)".
            Log.d("ApmMonitor", (pickUp ? "picked " : "skipped ") + item + " (" + picked + "/" + skipped + ")");
        }
    }
}
