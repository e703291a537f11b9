/*
 * Sends the signed-in user's id with the area and sex of one category, and returns the singer
 * groups as SingerCatalogGroupEntity items through the list callback. The refresh flag picks the
 * cached copy or the server, as in the other catalogue protocols.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogGroupEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the singers of one category, grouped by initial.
 * A first call with refresh false reads the cached copy; true asks the server and caches the
 * reply.
 */
public class SingerListProtocol extends HttpProtocol {

    public SingerListProtocol(Context context) {
        super(context, true, false);
    }

    public void fetchSingers(boolean refresh, String areaType, int sexType, ArrayListCallback<SingerCatalogGroupEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            // areaType goes as a string and sexType as an int, unchanged, so they must already be
            // in the form the server expects.
            params.put("areaType", areaType);
            params.put("sexType", sexType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // With refresh false, requestGet gets true and the cached copy is read by the class's
        // rule.
        super.requestGet(!refresh, "https://short-video.example/mfx-shortvideo/audio/singer/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_singer_list");
    }
}
