/*
 * Sends a GET for one video's duet data. requestCostar puts the video id into a JSON parameter
 * object and hands it, with the caller's callback, to HttpProtocol.requestGet, under the key
 * getConfigKey returns.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合演视频信息: the duet a costar video belongs to (its videos, song and parent video), for the duet start.
 */
public class CostarRequest extends HttpProtocol {

    public CostarRequest(Context context) {
        super(context);
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.videoGetCostar;
    }

    public void requestCostar(String videoId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address argument is null, so the only endpoint this class names is getConfigKey's
        // key; a failed put above only prints its trace, and the request still goes out.
        super.requestGet(null, params, callback);
    }
}
