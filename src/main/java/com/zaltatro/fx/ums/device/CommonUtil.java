/*
 * Reads device identifiers for reporting and turns every unavailable case into an empty string.
 */
package com.zaltatro.fx.ums.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device facts for the UMS agent.
 */
public class CommonUtil {

    /**
     * The subscriber id, or "" when there is no SIM or the app may not read it.
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service and a missing subscriber id both give ""; a
            // SecurityException, thrown when the permission is absent, is caught below with the
            // same result.
            String imsi = manager == null ? null : manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
