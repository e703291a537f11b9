/*
 * Reports a comment with a reason type and a timestamp, sending the logged-in user's id and token,
 * and posts it through HttpProtocol to the given callback.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.app.Application;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a comment of a video.
 */
public class ReportCommentRequest extends HttpProtocol {

    public ReportCommentRequest(Application context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        // Supplies FxEndpointKeys.videoCommentReport as this request's config key; the post below
        // still names a full address.
        return FxEndpointKeys.videoCommentReport;
    }

    public void reportComment(String videoId, String commentId, int type, long timestamp, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            params.put("videoId", videoId);
            params.put("commentId", commentId);
            // type and timestamp are sent exactly as given; this method neither checks nor
            // converts them.
            params.put("type", type);
            params.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turned off because requestPost gets a complete address rather than a path.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/comment/report", params, callback);
    }
}
