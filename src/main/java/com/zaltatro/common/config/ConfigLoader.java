/*
 * HttpProtocol that fetches the encode config with a GET to one fixed absolute URL.
 */
package com.zaltatro.common.config;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * Loads the record encode-mode config.
 */
public class ConfigLoader extends HttpProtocol {

    public ConfigLoader(Context context, boolean enableCacheData, boolean asyncResponse) {
        super(context, enableCacheData, asyncResponse);
    }

    public void request(boolean fromCache, ResponseCallback callback) {
        // Called before every request, because the URL below is already complete.
        setNeedBaseUrl(false);
        // Sends no params; fromCache and the callback go to HttpProtocol unchanged.
        super.requestGet(fromCache, "https://short-video.example/mfx-shortvideo/conf/video/encode", null, callback);
    }
}
