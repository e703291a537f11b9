/*
 * Builds the query for a lyric search and sends it as a GET to a fixed absolute address, handing
 * the typed LyricInfoEntity reply straight to the caller's callback. Nothing is cached or kept
 * between calls.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.LyricInfoEntity;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the lyric candidates of a song by its file name, hash and length in milliseconds.
 */
public class KrcSearchProtocol extends HttpProtocol {

    public KrcSearchProtocol() {
        super(AppManager.getApplication());
    }

    public void searchKrc(String keyword, String hash, long duration, TypedObjectCallback<LyricInfoEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            // putOpt leaves the keyword key out when keyword is null, while hash and duration are
            // always added.
            params.putOpt("keyword", keyword);
            params.put("hash", hash);
            params.put("duration", duration);
            params.put("client", "mobi");
            params.put("ver", 1);
        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with the keys added before
            // it.
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/lyric/search", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.lyric_search");
    }
}
