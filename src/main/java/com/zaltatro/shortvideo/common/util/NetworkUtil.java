/*
 * Reads the active network from ConnectivityManager to answer whether there is a connection,
 * whether it is Wi-Fi, and which mobile generation it is, and shows short toasts through the
 * application context. Every lookup goes through getActiveNetworkInfo, which turns a null context,
 * a missing service or an exception into null, so the public checks report no network instead of
 * failing.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * 网络状态工具。
 */
public final class NetworkUtil {

    /** 网络类型码：0 未知或无网络，1 wifi，2 2G，3 3G，4 4G */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Ethernet is treated the same as Wi-Fi.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static int getNetworkTypeCode(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return TYPE_WIFI;
        }
        // Mobile subtypes map to a generation: LTE and NR give 4G; GPRS, EDGE, CDMA, 1xRTT and
        // iDEN give 2G; UNKNOWN gives TYPE_NONE even though the network is connected; every other
        // subtype, such as UMTS or HSPA, falls to 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return TYPE_NONE;
            default:
                return TYPE_3G;
        }
    }

    /**
     * Uses the app's no-network string and does nothing before an Application exists.
     */
    public static void showNoNetworkToast() {
        Context context = AppManager.getApplication();
        if (context != null) {
            showToast(context.getString(R.string.sv_no_network));
        }
    }

    public static void showToast(String message) {
        Context context = AppManager.getApplication();
        if (context != null && message != null) {
            // Toast needs a thread with a Looper, so call this from the main thread.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
