/*
 * Fetches one page of hot audio entries with an HTTP GET. onResult puts page and size into a JSON
 * parameter object and turns off the base URL prefix so the absolute address is used as given. It
 * then passes the caller's callback to requestGet. getConfigKey supplies videoAudioHot as the
 * endpoint key.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class HotAudioRequest extends HttpProtocol implements ResultCallback {
    public HotAudioRequest(Context activity) {
        super(activity);
    }

    @Override
    public void onResult(boolean autoCancel, int page, int size, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // A JSONException from put is only printed, so the request is still sent with whatever
            // keys were added.
            params.put("page",page);
            params.put("size",size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet(!autoCancel,"http://api.example/mfx-shortvideo/video/audio/hot",params,callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.videoAudioHot;
    }
}
