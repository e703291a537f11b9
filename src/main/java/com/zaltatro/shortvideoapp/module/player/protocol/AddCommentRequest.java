/*
 * Builds a JSON body with the logged-in user's id and token, the video and the comment text, and
 * posts it through HttpProtocol to the given callback.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new comment on a video.
 */
public class AddCommentRequest extends HttpProtocol {

    public AddCommentRequest(Context context) {
        super(context);
    }

    public void addComment(String videoId, String content, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null videoId or content is
            // left out of the body rather than sent empty.
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            params.put("videoId", videoId);
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post passes a full address, so the base-URL flag is turned off before it.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/comment/add", params, callback);
    }
}
