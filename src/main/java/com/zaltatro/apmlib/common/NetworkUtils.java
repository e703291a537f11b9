/*
 * Reports device and app state for monitoring records: connection type as a label or a numeric
 * code, whether a usable connection exists, Wi-Fi status, app traffic activity, the telephony
 * device id and memory figures. getNetworkType works from the context it is passed.
 * isNetworkAvailable and its helper resolveNetworkType read the context stored in ApmConfig, so
 * they need ApmConfig.init first. Both classifiers map Wi-Fi and Ethernet to "wifi" and cellular
 * subtypes to 2G, 3G or 4G, falling back to 3G.
 */
package com.zaltatro.apmlib.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaltatro.apmlib.ApmLog;

/**
 * Network Utils
 */
public class NetworkUtils {

    /**
     * Returns "unknown" when no connectivity service can be had (a null context included) or the
     * lookup throws, and "nonetwork" when there is no active network. Otherwise it returns a
     * label. Any cellular subtype not listed, and a missing telephony service, count as 3G.
     */
    public static String getNetworkType(Context context) {

        ConnectivityManager conn = null;
        if (context != null) {
            try {
                conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (conn == null) {
            return "unknown";
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = conn.getActiveNetworkInfo();
        } catch (Exception e) {
            return "unknown";
        } catch (OutOfMemoryError e) {
            return "unknown";
        }

        if (networkInfo == null) {
            return "nonetwork";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        } else {
            // Reached only for networks that are neither Wi-Fi nor Ethernet, such as mobile data.
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                int type = telManager.getNetworkType();
                switch (type) {
                    case 0x0d: // TelephonyManager.NETWORK_TYPE_LTE
                        return "4G";
                    case 0x03: // TelephonyManager.NETWORK_TYPE_UMTS
                    case 0x05: // TelephonyManager.NETWORK_TYPE_EVDO_0
                    case 0x06: // TelephonyManager.NETWORK_TYPE_EVDO_A
                    case 0x08: // TelephonyManager.NETWORK_TYPE_HSDPA
                    case 0x09: // TelephonyManager.NETWORK_TYPE_HSUPA
                    case 0x0a: // TelephonyManager.NETWORK_TYPE_HSPA
                    case 0x0c: // TelephonyManager.NETWORK_TYPE_EVDO_B
                    case 0x0e: // TelephonyManager.NETWORK_TYPE_EHRPD
                    case 0x0f: // TelephonyManager.NETWORK_TYPE_HSPAP
                    case 0x11: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        return "3G";
                    case 0x01: // TelephonyManager.NETWORK_TYPE_GPRS
                    case 0x02: // TelephonyManager.NETWORK_TYPE_EDGE
                    case 0x04: // TelephonyManager.NETWORK_TYPE_CDMA
                    case 0x07: // TelephonyManager.NETWORK_TYPE_1xRTT
                    case 0x0b: // TelephonyManager.NETWORK_TYPE_IDEN
                        return "2G";
                    default:
                        Log.d("hostapp", "getNetworkType returns a unknown value:" + type);
                        return "3G";
                }
            }
        }
        return "3G";
    }

    /**
     * Maps the label to a digit: wifi gives 1, 2G gives 2, 3G gives 3 and 4G gives 4. Both
     * "unknown" and "nonetwork" give 0.
     */
    public static String getNetworkTypeCode(Context context) {
        String networkType = getNetworkType(context);
        if ("wifi".equals(networkType)) {
            return "1";
        } else if ("2G".equals(networkType)) {
            return "2";
        } else if ("3G".equals(networkType)) {
            return "3";
        } else if ("4G".equals(networkType)) {
            return "4";
        }
        return "0";
    }

    /**
     * True only when the active network is connected, a Wi-Fi link has a DHCP-assigned address,
     * and the type resolves to a known kind. Any exception, including one from a missing ApmConfig
     * context, yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conn = getConnectivityManager();

            if (conn != null) {
                NetworkInfo ni = conn.getActiveNetworkInfo();
                if (ni != null && ni.isConnected()) {

                    boolean hasIp = true;
                    // A Wi-Fi link can report connected before DHCP has given it an address. An
                    // ipAddress of 0 means no address yet, so the link is treated as unavailable.
                    // When DhcpInfo is null, the check is skipped.
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                        // check ip address
                        WifiManager manager = (WifiManager) context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        DhcpInfo info = manager.getDhcpInfo();
                        if (info != null) {
                            hasIp = info.ipAddress != 0;
                        }
                    }

                    if (!hasIp) {
                        return false;
                    }

                    String networkType = resolveNetworkType(conn);
                    // Rejects the "unknown" and "nonetwork" results of resolveNetworkType.
                    if ("unknown".endsWith(networkType) || "nonetwork".endsWith(networkType)) {
                        return false;
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) ApmConfig
                .getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Uses the same classification as getNetworkType but with ApmConfig's stored context. The
     * unknown-subtype message goes through ApmLog, and only when logging is on.
     */
    private static String resolveNetworkType(ConnectivityManager conn) {
        if (conn == null) {
            return "unknown";
        }
        NetworkInfo networkInfo;
        try {
            networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo == null) {
                return "nonetwork";
            }
        } catch (Exception e) {
            return "unknown";
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "wifi";
        } else {
            TelephonyManager telManager = (TelephonyManager) ApmConfig
                    .getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                int type = telManager.getNetworkType();
                switch (type) {
                    case 0x0d: // TelephonyManager.NETWORK_TYPE_LTE
                        return "4G";
                    case 0x03: // TelephonyManager.NETWORK_TYPE_UMTS
                    case 0x05: // TelephonyManager.NETWORK_TYPE_EVDO_0
                    case 0x06: // TelephonyManager.NETWORK_TYPE_EVDO_A
                    case 0x08: // TelephonyManager.NETWORK_TYPE_HSDPA
                    case 0x09: // TelephonyManager.NETWORK_TYPE_HSUPA
                    case 0x0a: // TelephonyManager.NETWORK_TYPE_HSPA
                    case 0x0c: // TelephonyManager.NETWORK_TYPE_EVDO_B
                    case 0x0e: // TelephonyManager.NETWORK_TYPE_EHRPD
                    case 0x0f: // TelephonyManager.NETWORK_TYPE_HSPAP
                    case 0x11: // TelephonyManager.NETWORK_TYPE_TD_SCDMA
                        return "3G";
                    case 0x01: // TelephonyManager.NETWORK_TYPE_GPRS
                    case 0x02: // TelephonyManager.NETWORK_TYPE_EDGE
                    case 0x04: // TelephonyManager.NETWORK_TYPE_CDMA
                    case 0x07: // TelephonyManager.NETWORK_TYPE_1xRTT
                    case 0x0b: // TelephonyManager.NETWORK_TYPE_IDEN
                        return "2G";
                    default:
                        if (ApmLog.enabled) {
                            ApmLog.debug("hostapp", "getNetworkType returns a unknown value:" + type);
                        }
                        return "3G";
                }
            }
        }
        return "3G";
    }

    /**
     * Catching every exception keeps a null context or a failing service from reaching the caller;
     * the answer is then false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conn == null ? null : conn.getActiveNetworkInfo();
            return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shared between calls of isTransferring; -1 means no sample has been taken yet.
     */
    private static long lastTrafficBytes = -1;

    /**
     * True when this app's traffic grew since the previous call.
     */
    public static synchronized boolean isTransferring(Context context) {
        // The method is synchronized because the check and the update of lastTrafficBytes must
        // happen together. The first call only records a baseline and returns false. For example,
        // samples of 1000 and then 1500 bytes give true on the second call, and a repeat at 1500
        // gives false. Where TrafficStats reports -1 for both counters, the sum is -2; it is
        // stored and keeps every later result false.
        int uid = Process.myUid();
        long bytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        boolean transferring = lastTrafficBytes >= 0 && bytes > lastTrafficBytes;
        lastTrafficBytes = bytes;
        return transferring;
    }

    /**
     * "" when the id can't be read (no permission, or no telephony).
     */
    public static String getImei(Context context) {
        try {
            // Catches any exception from getDeviceId, so callers get a value without checking
            // permissions first.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * If the activity service is missing, the MemoryInfo is returned unfilled, and the memory
     * getters then read its initial field values.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /** Bytes of device memory. */
    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /** Bytes of device memory still free. */
    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    /** The process's proportional set size in KB. */
    public static long getWorkingSet(Context context) {
        // The context is not used; Debug.getPss measures the calling process.
        return Debug.getPss();
    }
}
