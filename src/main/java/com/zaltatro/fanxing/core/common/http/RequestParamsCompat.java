/*
 * Subclass of loopj RequestParams whose constructors and getParamString simply forward to the
 * library class, so instances behave as plain RequestParams with getParamString declared public
 * here.
 */
package com.zaltatro.fanxing.core.common.http;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RequestParamsCompat extends RequestParams {
    public RequestParamsCompat() {
    }

    public RequestParamsCompat(Map<String, String> params) {
        super(params);
    }

    /**
     * Forwards alternating keys and values unchanged to the library constructor.
     */
    public RequestParamsCompat(Object... vals) {
        super(vals);
    }

    public RequestParamsCompat(String key, String value) {
        super(key, value);
    }

    @Override
    public String getParamString() {
        return super.getParamString();
    }
}
