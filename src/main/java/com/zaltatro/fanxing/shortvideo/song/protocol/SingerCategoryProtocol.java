/*
 * Requests the singer category list for the signed-in user, whose id LoginSession supplies, and
 * returns it as SingerCatalogEntity items through the caller's list callback. No other input is
 * sent.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the singer categories (area and sex) of the singer catalogue.
 * A first call with refresh false reads the cached copy; true asks the server and caches the
 * reply.
 */
public class SingerCategoryProtocol extends HttpProtocol {

    public SingerCategoryProtocol(Context context) {
        super(context, true, false);
    }

    public void fetchSingerCategories(boolean refresh, ArrayListCallback<SingerCatalogEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        // refresh is negated for requestGet, so only refresh true skips the cached copy; a caller
        // that wants fresh data after a cached first load must call again with true.
        super.requestGet(!refresh, "https://short-video.example/mfx-shortvideo/audio/singer/categories", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.audio_singer_categories");
    }
}
