/*
 * Sends the signed-in user's id and the user id to check, and returns the privilege as a
 * LocalUploadEntity through the typed callback. Both ids are sent even when they name the same
 * user.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the user may upload local videos and whether an appeal is running.
 */
public class UploadPrivilegeProtocol extends HttpProtocol {

    public UploadPrivilegeProtocol(Context context) {
        super(context);
    }

    public void fetchUploadPrivilege(String userId, TypedObjectCallback<LocalUploadEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            // The session id from LoginSession and the userId argument travel as separate keys:
            // the caller chooses userId, the session supplies the other.
            params.put("kugouId", LoginSession.getUserId());
            params.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // false is passed, so every call goes to the server path.
        super.requestGet(false, "https://short-video.example/mfx-shortvideo/user/upload/privilege", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.user_upload_privilege");
    }
}
