/*
 * Callbacks an analytics backend implements; AnalyticsManager forwards lifecycle, events and page
 * names to it.
 */
package com.zaltatro.fanxing.core.common.analytics;

import android.content.Context;

public interface AnalyticsListener {
    void onStart(Context context);

    void onStop(Context context);

    void recordEvent(String event);

    void recordEventWithContext(Context context, String event);

    void recordPage(String pageName);
}
