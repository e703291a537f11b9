package com.zaltatro.fanxing.shortvideo.search.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

/**
 * Asks for up to size search hints for the typed keyword, as a GET to the endpoint of getConfigKey.
 */
public class SearchSuggestRequest extends HttpProtocol {
    public void search(String keyword, int size, HttpProtocol.ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("keyword", keyword);
            params.putOpt("size", size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.requestGet(null, params, callback);
    }

    public SearchSuggestRequest(Context context) {
        super(context);
        // This request does not take the shared base URL.
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("shortvideo.search.hint");
    }
}
