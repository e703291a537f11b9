/*
 * Debounces taps with one process-wide timestamp shared by every caller, so taps on different
 * buttons count against each other.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.SystemClock;

/**
 * 防止重复点击：与上次点击间隔过短时判定为快速点击。
 */
public final class ClickFilter {

    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickFilter() {
    }

    public static boolean isFastClick() {
        return isFastClick(INTERVAL_MS);
    }

    public static boolean isRapidClick() {
        return isFastClick(INTERVAL_MS);
    }

    /** 记录本次点击；距上次点击不足interval毫秒时返回true */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        // The first tap is never fast. Every tap updates the time, so taps 300 ms apart all stay
        // fast: at 1000, 1300 and 1600 ms, the second and third taps return true.
        boolean fast = lastClickTime != 0 && now - lastClickTime < interval;
        lastClickTime = now;
        return fast;
    }
}
