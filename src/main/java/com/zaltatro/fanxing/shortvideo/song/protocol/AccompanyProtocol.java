/*
 * Sends one GET per fetchAccompaniment call with the logged-in user's id, the song's album audio
 * id and an optional mix id, and delivers the parsed AccompanyInfoListEntity to the typed
 * callback.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoListEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the accompaniment files of a song.
 */
public class AccompanyProtocol extends HttpProtocol {

    public AccompanyProtocol(Context context) {
        super(context);
    }

    public void fetchAccompaniment(String albumAudioId, String mixId, TypedObjectCallback<AccompanyInfoListEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("album_audio_id", albumAudioId);
            // putOpt skips a null mixId, so the parameter is left out rather than sent empty.
            params.putOpt("mixId", mixId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // The leading false is the flag HotAudioProtocol sets from !refresh; here it is always
        // false.
        super.requestGet(false, "https://short-video.example/mfx-shortvideo/audio/accompany", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_accompany");
    }
}
