/*
 * Keeps one shared settings instance: init fills it and the getters read it; before init the
 * context is null and debug is false.
 */
package com.zaltatro.uilib;

import android.content.Context;

/**
 * Process-wide settings of the UI library: the application context used for resources and
 * whether debug logging is on. The host sets them once through init when the app starts.
 */
public class UiLibConfig {
    private static final UiLibConfig instance = new UiLibConfig();

    private Context context;
    private boolean debug;

    public static UiLibConfig getInstance() {
        return instance;
    }

    public void init(Context context, boolean debug) {
        // Stores the application context, so an activity passed in is not held by the static
        // instance.
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }
}
