/*
 * Keeps recording switches as a JSON object that the getter overrides read from, falling back to
 * ConfigDefaults until update stores one; reset returns to that fallback. isEnabled defaults to
 * true, and the other switches default to false.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.fanxing.core.common.base.config.ConfigDefaults;

import org.json.JSONObject;

public class EntranceRecordConfig extends ConfigDefaults {

    private boolean loaded = false;
    private boolean checked = false;
    private JSONObject config = null;

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return config != null ? config.optBoolean(key, defaultValue) : super.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return config != null ? config.optInt(key, defaultValue) : super.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return config != null ? config.optString(key, defaultValue) : super.getString(key, defaultValue);
    }

    public boolean isEnabled() {
        // Recording counts as enabled unless the key is present and false, so a missing key or an
        // unloaded config leaves it on.
        return getBoolean("enable", true);
    }

    public boolean isWhitelistEnabled() {
        return getBoolean("enableWhitelist", false);
    }

    public boolean isRecordTimeSelectable() {
        return getBoolean("selectRecordTime", false);
    }

    public boolean isInModelBlacklist() {
        return getBoolean("inModelBlacklist", false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Takes the switches the entrance request returned and marks the config as loaded.
     */
    public void update(JSONObject json) {
        config = json;
        loaded = true;
    }

    /**
     * After reset, isLoaded is false and the switches answer from ConfigDefaults again.
     */
    public void reset() {
        config = null;
        loaded = false;
    }
}
