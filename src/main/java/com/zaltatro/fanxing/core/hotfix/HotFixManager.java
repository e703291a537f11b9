/*
 * Stores one boolean in the hotfix preferences file through a single process-wide instance; the
 * switch reads false until saveSwitch is first called.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.content.Context;

/**
 * Keeps the hot fix switch that the start config turns on or off ("hot_fix_bugs").
 */
public class HotFixManager {
    private static final HotFixManager instance = new HotFixManager();

    public static HotFixManager getInstance() {
        return instance;
    }

    private HotFixManager() {
    }

    public void saveSwitch(Context context, boolean enabled) {
        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value in the in-memory preferences.
        context.getApplicationContext().getSharedPreferences("hotfix", Context.MODE_PRIVATE)
                .edit().putBoolean("switch", enabled).apply();
    }

    public boolean isSwitchOn(Context context) {
        return context.getApplicationContext().getSharedPreferences("hotfix", Context.MODE_PRIVATE)
                .getBoolean("switch", false);
    }
}
