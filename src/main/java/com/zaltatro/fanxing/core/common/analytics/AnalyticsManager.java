/*
 * Static facade that forwards analytics calls to one listener installed through setListener; while
 * none is set, each call does nothing.
 */
package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

public class AnalyticsManager {
    /**
     * Shared by all callers in the process, so the last setListener call wins.
     */
    private static AnalyticsListener listener;

    public static void onStart(Context context) {
        if (listener != null) {
            listener.onStart(context);
        }
    }

    public static void onStop(Context context) {
        if (listener != null) {
            listener.onStop(context);
        }
    }

    public static void recordEvent(String event) {
        if (listener != null) {
            listener.recordEvent(event);
        }
    }

    public static void recordPage(String pageName) {
        if (listener != null) {
            listener.recordPage(pageName);
        }
    }

    /**
     * Replaces any previous listener; passing null turns all forwarding off again.
     */
    public static void setListener(AnalyticsListener listener) {
        AnalyticsManager.listener = listener;
    }

    public static void recordEventWithContext(Context context, String event) {
        if (listener != null) {
            listener.recordEventWithContext(context, event);
        }
    }
}
