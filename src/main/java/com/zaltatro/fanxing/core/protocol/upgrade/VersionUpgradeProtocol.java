/*
 * Checks for a newer version by GET to a full address, sending getVersion's value together with
 * the caller's channel. getConfigKey ties the request to the versionUpgrade endpoint key.
 */
package com.zaltatro.fanxing.core.protocol.upgrade;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether a newer version exists for this channel; an empty object means none.
 */
public class VersionUpgradeProtocol extends HttpProtocol {

    public VersionUpgradeProtocol(Context context) {
        super(context);
    }

    public void checkUpgrade(int channel, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // getVersion comes from HttpProtocol; the channel is passed through exactly as the
            // caller gives it.
            params.put("version", getVersion());
            params.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/conf/version/upgrade", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.versionUpgrade;
    }
}
