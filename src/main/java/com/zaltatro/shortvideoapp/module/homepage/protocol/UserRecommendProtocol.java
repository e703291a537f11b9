/*
 * Builds a JSON object holding the logged-in user's id, page and page size, and hands it with the
 * full address to requestGet. The callback receives the result.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.PageProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages of users recommended for following; the answer holds "list" and "hasNext". The request
 * mode does not change this request.
 */
public class UserRecommendProtocol extends ProtocolCallbacks implements PageProtocol {

    public UserRecommendProtocol(Context context) {
        super(context);
    }

    @Override
    public void request(int page, int pageSize, int requestMode, ListProtocolCallback<?> callback) {
        // Always uses the non-forced path.
        request(false, page, pageSize, callback);
    }

    @Override
    public void request(boolean forceRefresh, int page, int pageSize, ListProtocolCallback<?> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            // A JSONException is printed and the request still goes out with whatever fields were
            // already set.
            e.printStackTrace();
        }
        // The address below is complete, so no base address is prefixed.
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/user/recommend/list", params, callback);
    }
}
