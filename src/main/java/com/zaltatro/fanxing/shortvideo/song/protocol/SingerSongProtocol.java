/*
 * Requests one page of a singer's songs, twenty at a time, and returns them as an AudioListEntity
 * through the typed callback. Unlike the catalogue protocols it takes no refresh flag.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the songs of a singer.
 */
public class SingerSongProtocol extends HttpProtocol {

    public SingerSongProtocol(Context context) {
        super(context);
    }

    public void fetchSingerSongs(int singerId, int page, TypedObjectCallback<AudioListEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("singerId", singerId);
            params.put("page", page);
            // The page size is fixed at 20, so each page covers a 20-song block; walking a
            // singer's songs means calling again with the next page number.
            params.put("pageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // false is passed for every page, so this request never takes the cached-copy path of the
        // refresh-based protocols.
        super.requestGet(false, "https://short-video.example/mfx-shortvideo/audio/singer/songs", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_singer_songs");
    }
}
