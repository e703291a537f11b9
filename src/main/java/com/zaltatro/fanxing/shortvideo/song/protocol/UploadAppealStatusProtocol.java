/*
 * Sends the signed-in user's id together with the target user, the query type and optional video
 * ids, and hands the raw JSON reply to the caller's JsonObjectCallback to read. No typed model is
 * parsed here.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the upload ban and appeal state of a user (type 1) or of one video.
 */
public class UploadAppealStatusProtocol extends HttpProtocol {

    public UploadAppealStatusProtocol(Context context) {
        super(context);
    }

    public void fetchAppealStatus(String userId, int type, String videoId, String oriVideoId, JsonObjectCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("userId", userId);
            params.put("type", type);
            // putOpt drops a null videoId or oriVideoId from the query, so a user-level query
            // (type 1) can pass null for both.
            params.putOpt("videoId", videoId);
            params.putOpt("oriVideoId", oriVideoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // false is always passed to requestGet, so this status is never read from the cached path.
        super.requestGet(false, "https://short-video.example/mfx-shortvideo/user/video/upload/appeal/status", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.upload_appeal_status");
    }
}
