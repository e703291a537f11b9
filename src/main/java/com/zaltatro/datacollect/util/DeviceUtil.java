/*
 * Keeps one random device id per app install in the "datacollect" preferences, creating it on the
 * first call.
 */
package com.zaltatro.datacollect.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("datacollect", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        // The method is synchronized so that two first calls can't each make and store a different
        // id. apply writes to disk later, but the in-memory preferences already hold the value for
        // the next read.
        if (id == null) {
            // A random UUID with its dashes removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
