/*
 * Manifest-level Application that hands its lifecycle to a DkAppImpl. onCreate builds and
 * initialises it in every process, and the memory and configuration callbacks forward to it after
 * the framework's own handling.
 */
package com.zaltatro.shortvideoapp.appImpl;

import android.app.Application;
import android.content.res.Configuration;

/**
 * The Application the manifest names: builds DkAppImpl and runs its init in every process.
 */
public class DkApplication extends Application {

    private DkAppImpl appImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        // The framework calls onCreate before the other callbacks, so appImpl is already set when
        // they forward to it.
        appImpl = new DkAppImpl(this);
        appImpl.init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        appImpl.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        appImpl.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        appImpl.onConfigurationChanged(newConfig);
    }
}
