/*
 * Hashes the manufacturer, model and build fingerprint, joined by "/", with MD5. The result stays
 * the same across reinstalls but changes whenever the system build changes.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.os.Build;

import com.zaltatro.shortvideo.common.util.Md5Utils;

/**
 * A stable fingerprint of this device model and build.
 */
class DeviceFingerprint {

    static String getDeviceFingerprint() {
        return Md5Utils.md5(Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT);
    }
}
