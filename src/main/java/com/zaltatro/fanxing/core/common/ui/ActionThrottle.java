/*
 * Global click debouncer: each tryAcquire returns true and records the time only if enough time
 * has passed since the last success, and all four methods share lastTime.
 */
package com.zaltatro.fanxing.core.common.ui;

import android.os.SystemClock;

import java.util.HashMap;

public class ActionThrottle {
    private static long lastTime = 0;

    public static boolean tryAcquire1s() {
        // elapsedRealtime ignores wall-clock changes. E.g. a success at 1,000 ms blocks
        // tryAcquire2s until 3,000 but lets tryAcquire500ms through at 1,600.
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < 1 * 1000) {
            return false;
        }
        lastTime = now;
        return true;
    }

    public static boolean tryAcquire800ms() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < 800) {
            return false;
        }
        lastTime = now;
        return true;
    }

    public static boolean tryAcquire500ms() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < 500) {
            return false;
        }
        lastTime = now;
        return true;
    }

    public static boolean tryAcquire2s() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < 2 * 1000) {
            return false;
        }
        lastTime = now;
        return true;
    }

    private static HashMap<String, Long> keyTimes = new HashMap<>();
}
