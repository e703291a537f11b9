/*
 * Requests a page of an album's photos by GET with the user id, page and page size. The own-album
 * variant reads the id from LoginSession and then follows the same path as the general one.
 */
package com.zaltatro.fanxing.core.protocol.photo;

import android.content.Context;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the photos of the user's own album or of another user's, a page at a time.
 */
public class UserPhotoListProtocol extends HttpProtocol {

    public UserPhotoListProtocol(Context context) {
        super(context);
    }

    public void getSelfPhotoList(boolean refresh, int page, int pageSize, CountListCallback<PhotoInfo> callback) {
        // The login's id is read at call time, so a call made while logged out sends whatever id
        // LoginSession returns at that moment.
        getUserPhotoList(refresh, LoginSession.getUserId(), page, pageSize, callback);
    }

    public void getUserPhotoList(boolean refresh, long userId, int page, int pageSize, CountListCallback<PhotoInfo> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestGet("/photo/list", params, callback);
    }
}
