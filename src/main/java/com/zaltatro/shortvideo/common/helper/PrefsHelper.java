/*
 * Static wrapper around one private preferences file named dk_app_config.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static SharedPreferences prefs;

    /**
     * Must run before any get or put, which otherwise fail on a null prefs; later calls keep the
     * first context's preferences.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("dk_app_config", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
