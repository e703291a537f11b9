/*
 * Deletes an album photo by posting its id; the answer goes untyped to a ResponseCallback, so the
 * caller learns the outcome only from that callback.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one photo of the user's album.
 */
public class PhotoDeleteProtocol extends HttpProtocol {

    public PhotoDeleteProtocol(Context context) {
        super(context);
    }

    public void deletePhoto(int photoId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // The id is sent as given, with no range check.
            params.put("photoId", photoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("/photo/delete", params, callback);
    }
}
