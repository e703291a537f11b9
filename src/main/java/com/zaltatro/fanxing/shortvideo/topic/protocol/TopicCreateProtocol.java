/*
 * Sends a topic's title and mark for the signed-in user, plus the id when editing, and passes the
 * reply to a plain ProtocolCallback. Create and edit share one request, and whether the id key is
 * present is the only difference between them.
 */
package com.zaltatro.fanxing.shortvideo.topic.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a topic, or edits it when an id is given; the reply carries the topic "id".
 */
public class TopicCreateProtocol extends HttpProtocol {

    public TopicCreateProtocol(Context context) {
        super(context);
    }

    public void request(String id, String title, String mark, ProtocolCallbacks.ProtocolCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            // putOpt leaves id out when it is null, which is how a create is told from an edit; an
            // empty string is still sent as an id.
            params.putOpt("id", id);
            params.put("title", title);
            params.put("mark", mark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/topic/save", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.topic_save");
    }
}
