/*
 * Sends the same parameter set as the plain play request, as a GET to the record-play path. The
 * user id and token come from LoginSession, the device name and version code from RequestSigner,
 * and appid is fixed; the song hash and two optional ids complete it.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordPlayRequest extends HttpProtocol {

    public AudioRecordPlayRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }


    /**
     * Differs from requestAudioPlay only in the target path; the callback receives the server
     * response.
     */
    public void requestRecordAudioPlay(String hash, String album_audio_id, String audio_id, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            if (!TextUtils.isEmpty(album_audio_id)) {
                params.put("album_audio_id", album_audio_id);
            } else {
                params.put("album_audio_id", 0);
            }
            params.put("hash", hash);
            params.put("token", LoginSession.getToken());
            params.put("appid", 3200);
            params.put("mid", RequestSigner.getDeviceName());
            params.put("version", RequestSigner.getVersionCode());
            // Example: audio_id given as "" or null is sent as 0, while "12" is sent as the string
            // "12".
            if (!TextUtils.isEmpty(audio_id)) {
                params.put("audio_id", audio_id);
            } else {
                params.put("audio_id", 0);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // The base-URL flag is cleared before requestGet because the URL passed next is already
        // absolute.
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/audio/record/play", params, callback);
    }
}
