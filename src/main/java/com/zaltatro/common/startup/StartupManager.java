package com.zaltatro.common.startup;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Knows the main screen of the running app once it has started its services.
 */
public class StartupManager {
    private static final StartupManager instance = new StartupManager();
    private WeakReference<Activity> mainActivity = new WeakReference<>(null);

    public static StartupManager getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }
}
