/*
 * Asks, once per call, whether a user may create topics, and passes the reply to a plain
 * ProtocolCallback, so reading "allow_create" is left to the caller. The user id comes from the
 * caller rather than from LoginSession, unlike most protocols here.
 */
package com.zaltatro.fanxing.shortvideo.topic.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user may create topics; the reply carries "allow_create".
 */
public class CreatePermissionProtocol extends HttpProtocol {

    public CreatePermissionProtocol(Context context) {
        super(context);
    }

    public void request(long kugouId, ProtocolCallbacks.ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/topic/create/permission", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.topic_create_permission");
    }
}
