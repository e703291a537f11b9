/*
 * Builds a like body with the logged-in user's id and token, the video and the comment id, and
 * posts it through HttpProtocol to the given callback.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes a comment of a video.
 */
public class LikeRequest extends HttpProtocol {

    public LikeRequest(Context context) {
        super(context);
    }

    public void likeComment(String videoId, String commentId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            // A null videoId or commentId is dropped from the body rather than sent, because put
            // with a null value removes the key.
            params.put("videoId", videoId);
            params.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address below is complete, so the base-URL flag is turned off first.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/comment/like", params, callback);
    }
}
