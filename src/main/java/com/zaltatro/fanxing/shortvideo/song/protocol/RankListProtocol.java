/*
 * Sends the signed-in user's id from LoginSession as the only query key and hands the AudioCatalog
 * list to the caller's list callback. The catalogue protocols in this package share this same
 * request shape.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the song catalogues (rank lists) shown on the music picker.
 * A first call with refresh false reads the cached copy; true asks the server and caches the
 * reply.
 */
public class RankListProtocol extends HttpProtocol {

    public RankListProtocol(Context context) {
        super(context, true, false);
    }

    public void fetchRankList(boolean refresh, ArrayListCallback<AudioCatalog> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // requestGet takes the opposite of refresh: a plain load passes true, which by the class's
        // rule reads the cached copy, and a refresh passes false.
        super.requestGet(!refresh, "https://short-video.example/mfx-shortvideo/audio/rank/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_rank_list");
    }
}
