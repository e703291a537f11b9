/*
 * Builds a reply body with the logged-in user's id and token, the video, the text, the comment
 * being answered and the user being answered, and posts it through HttpProtocol to the given
 * callback.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a comment of a video.
 */
public class ReplyCommentRequest extends HttpProtocol {

    public ReplyCommentRequest(Context context) {
        super(context);
    }

    public void replyComment(String videoId, String content, String commentId, String replyKugouId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            params.put("videoId", videoId);
            params.put("content", content);
            // The two reply fields go in alongside the text; any null among them is left out of
            // the body, because put with a null value removes the key.
            params.put("commentId", commentId);
            params.put("replyKugouId", replyKugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address below is complete, so the base-URL flag is turned off first.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/comment/reply", params, callback);
    }
}
