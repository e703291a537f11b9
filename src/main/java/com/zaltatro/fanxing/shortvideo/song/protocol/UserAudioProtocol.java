/*
 * Looks up one uploaded audio by its user audio id, sent beside the signed-in user's id, and
 * returns it as an AudioEntity through the typed callback. The reply is neither cached nor kept by
 * this class.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches an audio a user uploaded, by its user audio id.
 */
public class UserAudioProtocol extends HttpProtocol {

    public UserAudioProtocol(Context context) {
        super(context);
    }

    public void fetchUserAudio(String userAudioId, TypedObjectCallback<AudioEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            // This key is snake_case, unlike the camelCase keys of the other queries in this
            // package; keep it exactly as written.
            params.put("user_audio_id", userAudioId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet(false, "https://short-video.example/mfx-shortvideo/audio/user/info", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_user_info");
    }
}
