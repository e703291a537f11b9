/*
 * Supplies two device ids for report headers. getDeviceId delegates to DeviceUtil's stored random
 * id, and getImei reads the telephony device id through AppContext's context.
 */
package com.zaltatro.datacollect.bi.senter;

import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.datacollect.util.DeviceUtil;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device ids written into report headers.
 */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * The same value as DeviceUtil.getDeviceId, which creates and stores the id on its first call.
     */
    public String getDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    /**
     * "" when the id can't be read (no permission, or no telephony).
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
