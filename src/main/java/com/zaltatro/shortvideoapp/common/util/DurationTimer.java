/*
 * Times how long keyed things stay shown and logs the elapsed milliseconds under the same key.
 * Timers are static and shared app-wide, and every method is synchronized on the class.
 */
package com.zaltatro.shortvideoapp.common.util;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.statistics.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long something stays shown, by statistics key: start begins (or restarts) the
 * timer, stopAndReport sends the time since start in milliseconds under the key.
 */
public class DurationTimer {
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static synchronized void start(String key) {
        // Calling start again for a running key restarts its timer and discards the earlier start.
        startTimes.put(key, SystemClock.elapsedRealtime());
    }

    public static synchronized void stopAndReport(String key) {
        // The entry is removed, so a second stop without a new start reports nothing. Example: a
        // start at 1000 ms and a stop at 3500 ms log "2500".
        Long start = startTimes.remove(key);
        if (start != null) {
            EventLogger.logEvent(key, String.valueOf(SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * Stops and reports every running timer, as when the app leaves.
     */
    public static synchronized void reportAll() {
        // Iterates over a copy of the keys because stopAndReport removes each entry from the map.
        for (String key : new ArrayList<>(startTimes.keySet())) {
            stopAndReport(key);
        }
    }
}
