/*
 * Posts a comment's photo id and text; the callback is typed to PhotoCommentInfo, so the answer is
 * read as a comment object.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on a photo.
 */
public class PhotoCommentProtocol extends HttpProtocol {

    public PhotoCommentProtocol(Context context) {
        super(context);
    }

    public void addComment(int photoId, String content, TypedObjectCallback<PhotoCommentInfo> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("photoId", photoId);
            // The content is sent exactly as given, with no trimming or length check here.
            params.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("/photo/comment/add", params, callback);
    }
}
