/*
 * Fetches configuration in two ways. request starts a background sync through the FxConfigManager
 * singleton without using this instance's HTTP methods. fetchCityList sends a GET to an absolute
 * URL, adding the sourceType given at construction.
 */
package com.zaltatro.fanxing.core.protocol.config;

import android.app.Activity;

import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config requests: the remote config file, and the city list of one source.
 */
public class ConfigProtocol extends HttpProtocol {
    private final int sourceType;

    public ConfigProtocol(Activity activity) {
        // With no source given, the city list is requested for source type 0.
        this(activity, 0);
    }

    public ConfigProtocol(Activity activity, int sourceType) {
        super(activity);
        this.sourceType = sourceType;
    }

    /**
     * Syncs the remote config file in the background.
     */
    public void request() {
        FxConfigManager.getInstance().initAsync();
    }

    public void fetchCityList(boolean fromCache, JsonArrayCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("sourceType", sourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full URL below already includes its host, so the base-URL prefix is turned off for
        // this instance before the request.
        setNeedBaseUrl(false);
        // fromCache is passed through to HttpProtocol, which decides whether a cached reply may be
        // used.
        super.requestGet(fromCache, "https://short-video.example/mfx-shortvideo/conf/city/list", params, callback);
    }
}
