/*
 * Asks for a user's real-name verification status with one GET to a full address and parses the
 * answer into PlayStatusEntity. getConfigKey ties this request to the realNameInfo endpoint key.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mainframe.entity.PlayStatusEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user has passed real-name verification.
 */
public class RealNameProtocol extends HttpProtocol {

    public RealNameProtocol(Context context) {
        super(context);
    }

    public void fetchRealNameInfo(long userId, TypedObjectCallback<PlayStatusEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            // The user id goes out under this key name, which is the name the request uses for it.
            params.put("kugouId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The flag is cleared before the request, which matches the full address passed below
        // rather than a relative path.
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/realname/info", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.realNameInfo;
    }
}
