/*
 * Requests one page of the playlist tab for the signed-in user and returns it as an
 * AudioListEntity through the typed callback. The refresh flag picks the cached copy or the
 * server, as in the other catalogue protocols, and the page size is fixed at 20.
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
 * Fetches one page of the playlist tab of the music picker.
 * A first call with refresh false reads the cached copy; true asks the server and caches the
 * reply.
 */
public class SongListPageProtocol extends HttpProtocol {

    public SongListPageProtocol(Context context) {
        super(context, true, false);
    }

    public void fetchSongList(boolean refresh, int page, TypedObjectCallback<AudioListEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("page", page);
            params.put("pageSize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // refresh false becomes true here, so a plain load of any page, not only the first, goes
        // down the cached path.
        super.requestGet(!refresh, "https://short-video.example/mfx-shortvideo/audio/playlist", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_playlist");
    }
}
