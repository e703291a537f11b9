/*
 * Eager singleton; getContext and getDefaultCacheResId return null and 0 until init runs, while
 * the prefix and prefs name are fixed constants.
 */
package com.zaltatro.common.network.netgate;

import android.content.Context;

/**
 * Where the ACK cache keeps its files: the context, the file name prefix, the bundled default
 * cache and the preferences holding the versions.
 */
public class AckCacheConfig {
    private static final AckCacheConfig instance = new AckCacheConfig();
    private Context context;
    private int defaultCacheResId;

    public static AckCacheConfig getInstance() {
        return instance;
    }

    public void init(Context context, int defaultCacheResId) {
        // Stores the application context, so a passed activity is not held by the singleton; a
        // null context throws here.
        this.context = context.getApplicationContext();
        this.defaultCacheResId = defaultCacheResId;
    }

    public Context getContext() {
        return context;
    }

    public String getCachePrefix() {
        return "netgate-ack-";
    }

    public int getDefaultCacheResId() {
        return defaultCacheResId;
    }

    public String getPrefsName() {
        return "netgate_ack";
    }
}
