/*
 * Keeps a user's creator settings as a JSON object and answers permission questions from it. The
 * three getter overrides read from that object once update has stored one, and defer to
 * ConfigDefaults while it is null. Each is* method reads one key through those getters and
 * defaults to false, so an unloaded config denies everything unless ConfigDefaults says otherwise.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.fanxing.core.common.base.config.ConfigDefaults;

import org.json.JSONObject;

/**
 * 主播认证配置
 */
public class EntranceAuthConfig extends ConfigDefaults {

    /**
     * Filled by update; until then the getters fall back to the ConfigDefaults values.
     */
    private boolean loaded = false;
    private boolean checked = false;
    private JSONObject config = null;

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // optBoolean returns defaultValue when the key is missing or its value is neither a
        // boolean nor the string true or false, so a malformed entry reads as the default.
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


    /**
     * 获取是否已经在白名单中
     */
    public boolean isInWhitelist() {
        boolean ret = getBoolean("inWhitelist", false);
        return ret;
    }

    /**
     * 获取主播是否禁止创造
     */
    public boolean isForbidden() {
        boolean ret = getBoolean("forbidden", false);
        return ret;
    }

    /**
     * 是否启用实名认证
     */
    public boolean isRealAuthEnabled() {
        boolean ret = getBoolean("enableRealAuth", false);
        return ret;
    }

    /**
     * 是否启用绑定手机号
     */
    public boolean isBindPhoneEnabled() {
        int ret = getInt("enableBindPhone", 0);
        // Only the integer 1 enables binding; 0, 2 or a missing key all give false.
        return ret == 1;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Takes the user's settings the entrance request returned and marks them as loaded.
     */
    public void update(JSONObject json) {
        config = json;
        loaded = true;
    }

    /**
     * After reset, isLoaded is false and every getter answers from ConfigDefaults again until the
     * next update.
     */
    public void reset() {
        config = null;
        loaded = false;
    }
}
