/*
 * Returns a random UUID made on the first call, stored in private SharedPreferences and then
 * cached in memory for the life of the process.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存在本地，之后保持不变。
 */
public final class DeviceUuid {

    private static final String PREFS = "device_uuid";
    private static final String KEY = "uuid";
    private static String uuid;

    private DeviceUuid() {
    }

    public static synchronized String getUuid(Context context) {
        // synchronized together with the static cache, so concurrent first calls create only one
        // id; a null context returns null until some call has cached the id.
        if (uuid == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String saved = prefs.getString(KEY, null);
            if (TextUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString();
                // apply writes asynchronously; the in-memory value is used at once.
                prefs.edit().putString(KEY, saved).apply();
            }
            uuid = saved;
        }
        return uuid;
    }
}
