package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes or unlikes a video.
 */
public class LikeProtocol extends HttpProtocol {

    public LikeProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.videoLike;
    }

    public void request(String videoId, boolean like, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            params.put("videoId", videoId);
            params.put("like", like ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/like", params, callback);
    }
}
