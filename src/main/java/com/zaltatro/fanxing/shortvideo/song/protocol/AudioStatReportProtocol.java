/*
 * Fire-and-forget statistic: reportAudioAction builds the parameters, including the logged-in
 * user's id, and sends a GET whose success, network-error and failure callbacks all do nothing.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how an audio preview ended (reason), how many seconds of it played and whether the
 * logo was removed; the reply is not used.
 */
public class AudioStatReportProtocol extends HttpProtocol {

    public AudioStatReportProtocol(Context context) {
        super(context);
    }

    public void reportAudioAction(int audioId, String hash, int reason, int playSeconds, int removeLogo) {
        JSONObject params = new JSONObject();
        try {
            // If any put throws, the trace is printed and the request still goes out with the
            // parameters put before it.
            params.put("kugouId", LoginSession.getUserId());
            params.put("audio_id", audioId);
            // Under org.json's put rules a null value removes the key, so a null hash is sent as
            // no hash parameter at all.
            params.put("hash", hash);
            params.put("reason", reason);
            params.put("playTime", playSeconds);
            params.put("removeLogo", removeLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // Unlike the other song protocols, this call passes no leading flag to requestGet.
        super.requestGet("https://short-video.example/mfx-shortvideo/audio/stat/report", params, new JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer code, String msg) {
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_stat_report");
    }
}
