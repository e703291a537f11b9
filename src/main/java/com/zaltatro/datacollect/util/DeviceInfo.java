/*
 * Static helpers read device and app facts from Android services and return them as strings.
 * Several of them fall back to "" when a service or value is missing or a call fails, so header
 * code gets a string instead of an exception.
 */
package com.zaltatro.datacollect.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device and app facts written into report headers.
 */
public class DeviceInfo {

    public static String getAppVersion(Context context) {
        try {
            // Gives the versionName of the app's own package. Any failure, such as the package not
            // being found, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Screen size as "width*height" of the first context.
     */
    public static String getDisplayInfo(Context[] contexts) {
        // Only the first element is read. For example, a 1080 by 1920 screen gives "1080*1920".
        DisplayMetrics dm = contexts[0].getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * "wifi", "4G", "3G", "2G" or "" when there is no network.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conn.getActiveNetworkInfo();
            // No active network, or one that is not connected, gives "".
            if (ni == null || !ni.isConnected()) {
                return "";
            }
            // Wi-Fi is checked before the subtype, which describes mobile networks.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Only LTE counts as 4G, and the five listed older subtypes count as 2G. Every other
            // subtype, including unknown and newer ones, falls through to "3G".
            switch (ni.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                default:
                    return "3G";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a null operator gives ""; otherwise the result is the SIM's numeric
        // MCC+MNC code.
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }
}
