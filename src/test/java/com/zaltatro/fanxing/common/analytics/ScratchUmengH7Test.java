package com.zaltatro.fanxing.common.analytics;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchUmengH7Test {
    @Test
    public void a_splashCalls() {
        com.umeng.analytics.MobclickAgent.setSessionContinueMillis(1000 * 60 * 30);
        com.umeng.analytics.MobclickAgent.setDebugMode(false);
    }

    @Test
    public void b_listener() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsListener l = new AnalyticsListener(a, "k", "1080");
        l.onStart(a);
    }
}
