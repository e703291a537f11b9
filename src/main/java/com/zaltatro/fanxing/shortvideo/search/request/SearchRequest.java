/*
 * Sends an audio search as a GET to the endpoint of FxEndpointKeys.audioSearch. The query is built
 * from the keyword, the page and an optional attach value.
 */
package com.zaltatro.fanxing.shortvideo.search.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class SearchRequest extends HttpProtocol {
    public SearchRequest(Context context) {
        super(context);
    }

    public void search(String keyword, int page, int attach, HttpProtocol.ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("keyword", keyword);
            params.putOpt("page", page);
            // attach is sent only when positive, so an attach of 0 gives a query with just keyword
            // and page.
            if (attach > 0) {
                params.putOpt("attach", attach);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A JSON error is only printed, and the request still goes out with whatever params were
        // set; putOpt drops a null keyword.
        super.requestGet(null, params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.audioSearch;
    }
}
