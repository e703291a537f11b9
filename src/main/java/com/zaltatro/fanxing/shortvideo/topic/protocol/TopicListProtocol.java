package com.zaltatro.fanxing.shortvideo.topic.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the topic list.
 */
public class TopicListProtocol extends HttpProtocol {

    public TopicListProtocol(Context context) {
        super(context);
    }

    public void request(int page, int pageSize, ProtocolCallbacks.ListProtocolCallback<?> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/topic/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.topic_list");
    }
}
