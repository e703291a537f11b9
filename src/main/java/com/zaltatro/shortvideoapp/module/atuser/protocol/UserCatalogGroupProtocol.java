/*
 * Fetches followed users grouped into titled lists. requestFollowGroups sends a GET with kugouId
 * as its only parameter and passes the caller's ArrayListCallback on to requestGet; getConfigKey
 * names the config entry for this request.
 */
package com.zaltatro.shortvideoapp.module.atuser.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.atuser.entity.UserCatalogGroupEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCatalogGroupProtocol extends HttpProtocol {
    public UserCatalogGroupProtocol(Context context) {
        super(context);
    }

    public void requestFollowGroups(long kugouId, HttpProtocol.ArrayListCallback<UserCatalogGroupEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        String url = "http://shortvideo-api.example/mfx-shortvideo/user/follows/group";
        if (!TextUtils.isEmpty(url)) {
            super.requestGet(url, params, callback);
        }
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("shortvideo.user.follows.group");
    }
}
