/*
 * Holds the process-wide settings of the monitoring library. The host supplies a subclass with app
 * identity, user, channel and a key-value store, and init publishes it together with the
 * application context and an enabled flag. Static accessors expose these to the rest of the
 * library. The overridable getters supply defaults such as the two report domains, a 60-second
 * timeout and sampling turned off.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.apmlib.ApmLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

public abstract class ApmConfig {

    private static Context appContext;
    private static ApmConfig instance;
    private static boolean enabled;

    /**
     * The fields must be set before ApiClient.init runs, because that call reads the instance
     * through DomainConfig and for the Retrofit base URL. Reordering would make it fail on a null
     * instance, and that failure would be swallowed.
     */
    public static void init(Context appContext, ApmConfig apmConfig, boolean enabled) {
        ApmConfig.appContext = appContext;
        ApmConfig.instance = apmConfig;
        ApmConfig.enabled = enabled;
        ApmLog.enabled = enabled;

        ApiClient.init();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static ApmConfig getInstance() {
        return instance;
    }

    /**
     * Returns a new, empty map on each call.
     */
    public static HashMap<String, Float> getFloatParams() {
        return new HashMap<>();
    }

    /**
     * True once init has been given a non-null config.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public abstract String getAppId();

    public abstract String getAppKey();

    public abstract String getAppName();

    public abstract int getAppVersionCode();

    public String getBrand() {
        return "0";
    }

    /**
     * Prefers a channel saved in the host's store, and falls back to getChannelSpKey when none is
     * saved or the saved one is empty.
     */
    public String getChannel() {
        String channel = getStoredValue("libapm_channel_sp_saver_key");
        return !TextUtils.isEmpty(channel) ? channel : getChannelSpKey();
    }

    /**
     * The id is made once and then reused. When nothing is stored, 64 random bits are written as
     * hex and passed through DigestUtil.digestString. The result is written back on every call, so
     * the store always holds the value returned.
     */
    public String getDeviceId() {
        String id = getStoredValue("android_id");
        if (TextUtils.isEmpty(id)) {
            SecureRandom random = new SecureRandom();
            id = DigestUtil.digestString(new BigInteger(64, random).toString(16));
        }
        storeValue("android_id", id);
        return id;
    }

    public Object getExtras(Context context) {
        return null;
    }

    public static Context getContext() {
        return appContext;
    }

    public int getFlags() {
        return 0;
    }

    public float getSampleFactor() {
        return 1.0f;
    }

    /**
     * Backs getChannel and getDeviceId; the subclass decides where values persist.
     */
    public abstract String getStoredValue(String key);

    public abstract void storeValue(String key, String value);

    public abstract int getPlatformId();

    public String getRomVersion() {
        return "0";
    }

    public int getSubTypeCode() {
        return 0;
    }

    public String getSdkVersion() {
        return "0";
    }

    public int getTypeCode() {
        return 0;
    }

    public String getSpareCode() {
        return "00";
    }

    public String getSpare() {
        return "0";
    }

    public String getUnknownLabel() {
        return "\u65e0";
    }

    public boolean isSamplingEnabled() {
        return false;
    }

    public int[] getSampleRates() {
        return new int[0];
    }

    public long getTimeoutMillis() {
        return 60000L;
    }

    public boolean isReportEnabled() {
        return true;
    }

    public boolean isLoggingEnabled() {
        return true;
    }

    public boolean isDebugOnly() {
        return false;
    }

    public String getDomainOne() {
        return "http://report.apm.example/";
    }

    public String getDomainThree() {
        return "http://data.apm.example/";
    }

    public String getPathSeparator() {
        return "/";
    }

    public abstract String getUserId();

    public abstract String getChannelSpKey();
}
