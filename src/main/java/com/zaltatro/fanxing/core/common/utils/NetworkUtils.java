/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * speed class it falls in; isConnected and isWifi build on the same lookup, and a null context
 * counts as no network.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state: getNetworkType gives -1 for none, 0 for Wi-Fi, 1 for 2G, 2 for 3G and 3 for 4G.
 */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        // Also false when disconnected, since getNetworkType returns -1 then.
        return getNetworkType(context) == 0;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Wi-Fi is decided by connection type before any subtype is read; any other type, such as
        // mobile, is classed by its subtype below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            // Any subtype not listed, including an unknown one, counts as 3G, e.g. UMTS or HSPA.
            default:
                return 2;
        }
    }
}
