/*
 * Posts a stored photo's name, hash and size as one JSON parameter object; HttpProtocol sends it
 * and answers the callback.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an uploaded photo (by its stored name and hash) to the user's album.
 */
public class PhotoAddProtocol extends HttpProtocol {

    public PhotoAddProtocol(Context context) {
        super(context);
    }

    public void addPhoto(String name, String hash, int size, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", name);
            params.put("hash", hash);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("/photo/add", params, callback);
    }
}
