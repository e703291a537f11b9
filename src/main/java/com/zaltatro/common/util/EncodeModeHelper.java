/*
 * Supplies encoding-mode settings from a JSON config fetched through ConfigLoader. It uses the
 * ConfigDefaults values until that JSON is available. requestConfig starts the fetch. On success
 * the JSON is parsed, kept in memory and saved to preferences; on a server failure the saved copy
 * is parsed instead. isEnabled combines a local switch with the encodeMode value from whichever
 * source is active.
 */
package com.zaltatro.common.util;

import android.content.Context;

import com.zaltatro.common.config.ConfigLoader;
import com.zaltatro.fanxing.core.common.base.config.ConfigDefaults;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import org.json.JSONObject;

/**
 * 支持编码模式配置
 */
public class EncodeModeHelper extends ConfigDefaults {

    /**
     * The holder class gives a lazily created singleton, and class initialization ensures it is
     * created only once.
     */
    private static class InstanceHolder {
        private static final EncodeModeHelper instance = new EncodeModeHelper();
    }

    private EncodeModeHelper() {}

    public static EncodeModeHelper getInstance() {
        return InstanceHolder.instance;
    }

    public static String TAG = "SvEncodeModeHelper";

    private boolean loaded = false;
    private boolean requesting = false;

    private JSONObject encodeConfig = null;

    /**
     * Once encodeConfig is set, a key missing from it gives the caller's default, not the
     * ConfigDefaults value.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (encodeConfig != null) {
            return encodeConfig.optBoolean(key, defaultValue);
        }
        return super.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (encodeConfig != null) {
            return encodeConfig.optInt(key, defaultValue);
        }
        return super.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (encodeConfig != null) {
            return encodeConfig.optString(key, defaultValue);
        }
        return super.getString(key, defaultValue);
    }

    public void requestConfig(Context context) {
        // Skips while a request is outstanding and after a successful load; after a failure, a
        // later call requests again.
        if (requesting || loaded) {
            return;
        }

        requesting = true;

        ConfigLoader loader = new ConfigLoader(context, true, false);
        fetchConfig(loader);
    }

    private void fetchConfig(ConfigLoader loader) {
        loader.request(false, new HttpProtocol.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                requesting = false;
                try {
                    encodeConfig = new JSONObject(json);
                    PrefsUtils.put(AppManager.getApplication(), "SvRecordEncodeMode", json);
                    // Set only after the JSON parses and is saved; if parsing throws, nothing is
                    // saved and the next requestConfig retries.
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error only clears the flag; unlike onFail, it does not read the saved
                // copy.
                requesting = false;
            }

            @Override
            public void onFail(Integer code, String msg) {
                requesting = false;
                try {
                    Object value = PrefsUtils.get(AppManager.getApplication(), "SvRecordEncodeMode", "");
                    // If no valid JSON was saved, parsing throws and encodeConfig keeps its
                    // earlier value.
                    if (value instanceof String) {
                        encodeConfig = new JSONObject((String) value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isEnabled() {
        // The default of 1 means a missing encodeMode key counts as disabled; only the value 2
        // enables it.
        return enabled && (getInt("encodeMode", 1) == 2);
    }

    public boolean enabled = true;

    public void setEnabled(boolean bool) {
        enabled = bool;
    }
}
