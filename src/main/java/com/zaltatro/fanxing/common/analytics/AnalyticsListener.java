/*
 * Sends the app's analytics calls to MobclickAgent: onStart and onStop become its session resume
 * and pause, events go out with either the caller's context or the application context kept at
 * construction, and page names start page tracking.
 */
package com.zaltatro.fanxing.common.analytics;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The UMeng backend of AnalyticsManager: sessions, events and pages go to MobclickAgent. The SDK
 * reads its app key from the manifest, so the key and screen width handed in are not needed here.
 */
public class AnalyticsListener implements com.zaltatro.fanxing.core.common.analytics.AnalyticsListener {

    /**
     * Application context of the building activity, so recordEvent keeps no reference to the
     * activity itself.
     */
    private final Context appContext;

    public AnalyticsListener(Activity activity, String appKey, String screenWidth) {
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onStart(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onStop(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void recordEvent(String event) {
        MobclickAgent.onEvent(appContext, event);
    }

    @Override
    public void recordEventWithContext(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    @Override
    public void recordPage(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }
}
