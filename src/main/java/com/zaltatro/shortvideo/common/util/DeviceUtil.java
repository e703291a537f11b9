/*
 * Device and network facts. The network checks and the IMEI lookup pass straight through to
 * NetworkUtil and DeviceUtils. The ANDROID_ID and the carrier name are read here, and each returns
 * null on a null context or on any exception.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备与网络信息。
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** IMEI，无权限或取不到时为"" */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getImei(context);
    }

    /** ANDROID_ID，取不到时为null */
    public static String getUniqueId(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /** 运营商名称，取不到时为null */
    public static String getCarrier(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives null, the same as a failure.
            return manager == null ? null : manager.getNetworkOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // True only when the active network exists and is connected.
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        // Ethernet counts as Wi-Fi here.
        return NetworkUtil.isWifiConnected(context);
    }
}
