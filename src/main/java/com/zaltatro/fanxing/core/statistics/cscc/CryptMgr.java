/*
 * Holds one process-wide device id, read once from ANDROID_ID, and is created lazily with
 * double-checked locking on a volatile field. It also converts millisecond times to whole seconds.
 */
package com.zaltatro.fanxing.core.statistics.cscc;

import android.provider.Settings;

import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * The device id the CSCC reports are keyed with, and the clock the report headers use.
 */
public class CryptMgr {
    private static volatile CryptMgr instance;

    public final String deviceId;

    public static CryptMgr getInstance() {
        if (instance == null) {
            synchronized (CryptMgr.class) {
                if (instance == null) {
                    instance = new CryptMgr();
                }
            }
        }
        return instance;
    }

    private CryptMgr() {
        String id = null;
        try {
            id = Settings.Secure.getString(AppManager.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or null lookup becomes an empty string, so deviceId is never null.
        deviceId = id == null ? "" : id;
    }

    /**
     * A local time in milliseconds as the seconds the report header carries.
     */
    public long toServerTime(long timeMillis) {
        // Integer division truncates, so 1999 ms becomes 1.
        return timeMillis / 1000;
    }
}
