/*
 * Fetches the dynamic-resource configuration JSON with a single GET request.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

/**
 * 加载动态资源配置数据
 */
public class DynamicResRequest extends HttpProtocol {

    public DynamicResRequest(Context mContext) {
        super(mContext);
    }

    public void fetchConfig(HttpProtocol.ResponseCallback callback) {
        // Off because the URL below is already absolute.
        setNeedBaseUrl(false);
        String url = "https://config.example/mfx-shortvideo/conf/dynamic-resource";
        super.requestGet(url, null, callback);
    }
}
