/*
 * Keeps device details in one JSON object that is cached in preferences under sv_dev_info and
 * answers lookups from it. After getInstance, init loads the cache. Only when no usable cache
 * exists does init probe the CPU hardware name through a shell command and write the result back.
 * Lookups made before init fall through to the ConfigDefaults base.
 */
package com.zaltatro.shortvideo.common.helper;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.ConfigDefaults;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.ShellExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一管理设备信息，通过缓存尽量减少操作。
 */
public class DeviceInfoHelper extends ConfigDefaults {

    private static DeviceInfoHelper instance = null;

    private JSONObject deviceInfo;
    /**
     * Set only in init when no cached object was found and never cleared, so it marks a build that
     * started from empty.
     */
    private boolean fresh;

    protected DeviceInfoHelper() {
    }

    public void init() {
        deviceInfo = readCachedInfo();
        // A missing cache and an unparsable one both give null here, so a corrupt entry is rebuilt
        // from scratch.
        if (deviceInfo == null) {
            deviceInfo = new JSONObject();
            fresh = true;
        }
        if (fresh) {
            readCpuInfo();
            saveCachedInfo();
        }
    }

    public static DeviceInfoHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoHelper.class) {
                if (instance == null) {
                    instance = new DeviceInfoHelper();
                }
            }
        }
        return instance;
    }

    private JSONObject readCachedInfo() {
        String content = (String) PrefsUtils.get(AppManager.getApplication(), "sv_dev_info", null);

        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void saveCachedInfo() {
        if (deviceInfo != null) {
            PrefsUtils.put(AppManager.getApplication(), "sv_dev_info", deviceInfo);
        }
    }

    @Override
    public String getString(String name) {
        if (deviceInfo != null) {
            // optString yields an empty string for an absent key, so once init has run the base
            // class is never consulted.
            return deviceInfo.optString(name);
        }
        return super.getString(name);
    }

    public String getInfo(String name) {
        return getString(name);
    }

    private void putInfo(String key, Object value) {
        if (deviceInfo != null) {
            try {
                deviceInfo.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String readCpuInfo() {
        String info = getString("cpu_info");
        if (!TextUtils.isEmpty(info)) {
            return info;
        }
        String cmd = "cat /proc/cpuinfo | grep 'Hardware'";
        ShellExecutor executor = new ShellExecutor();
        String res = executor.execute(cmd, 500).getOutput();

        FxLog.debug("SvDeviceInfoHelper", "cpuinfo: " + res);
        // Only the text between the first and second colon is kept, untrimmed, e.g. "Hardware : X"
        // stores " X". Output with no colon stores nothing and returns the earlier lookup, usually
        // empty.
        String[] arr = res.split(":");
        if (arr.length > 1) {
            String hardware = arr[1];
            putInfo("cpu_info", hardware);
            FxLog.debug("SvDeviceInfoHelper", "cpuinfo: Hardware->" + res);
            return hardware;
        }
        return info;
    }
}
