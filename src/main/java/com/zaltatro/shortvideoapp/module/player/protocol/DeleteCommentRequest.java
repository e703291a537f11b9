/*
 * Builds a delete-comment body with the logged-in user's id and token, the video and the comment
 * id, and posts it through HttpProtocol to the given callback.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one of the user's comments on a video.
 */
public class DeleteCommentRequest extends HttpProtocol {

    public DeleteCommentRequest(Context context) {
        super(context);
    }

    public void deleteComment(String videoId, String commentId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            // Both ids go in as given; a null one is left out of the body entirely, since put with
            // a null value removes the key.
            params.put("videoId", videoId);
            params.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post passes a complete address, so the base-URL flag is turned off first.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/video/comment/delete", params, callback);
    }
}
