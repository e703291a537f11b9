/*
 * Forwards every read and write to the FxConfigStore instance for the given Context, so values put
 * here are seen by anything else that uses that store.
 */
package com.zaltatro.fanxing.core.common.db;

import android.content.Context;

/**
 * Static access to the app's key/value store (FxConfigStore): small settings such as the update
 * version already offered or the notification switches.
 */
public class LocalStorage {

    /** The stored value, or null when the key was never put. */
    public static String get(Context context, String key) {
        return FxConfigStore.getInstance(context).get(key);
    }

    public static void put(Context context, String key, String value) {
        FxConfigStore.getInstance(context).put(key, value);
    }
}
