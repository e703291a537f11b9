/*
 * fetchHotAudios sends a GET with the user id, a page, a fixed page size of 20 and optional video
 * and topic ids, and delivers the AudioListEntity reply to the callback.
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
 * Fetches one page of the recommended audios, for a video or topic when one is given.
 * A first call with refresh false reads the cached copy; true asks the server and caches the
 * reply.
 */
public class HotAudioProtocol extends HttpProtocol {

    public HotAudioProtocol(Context context) {
        super(context, true, false);
    }

    public void fetchHotAudios(boolean refresh, int page, String videoId, String topicId, TypedObjectCallback<AudioListEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("page", page);
            params.put("pageSize", 20);
            params.putOpt("videoId", videoId);
            // putOpt leaves out a null videoId or topicId, so a call with both null sends only the
            // user id, page and page size.
            params.putOpt("topicId", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // refresh is inverted into requestGet's leading flag: refresh false passes true, and
        // refresh true passes false.
        super.requestGet(!refresh, "https://short-video.example/mfx-shortvideo/audio/recommend", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_recommend");
    }
}
