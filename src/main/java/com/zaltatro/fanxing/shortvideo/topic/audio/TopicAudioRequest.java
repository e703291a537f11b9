/*
 * GET request for a topic's audio list. The topic id is sent as the only parameter, and a full
 * fixed address is used instead of the shared base URL.
 */
package com.zaltatro.fanxing.shortvideo.topic.audio;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONObject;

public class TopicAudioRequest extends HttpProtocol {
    public TopicAudioRequest(Context context) {
        super(context);
    }

    public void requestAudios(String topic_id, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.putOpt does nothing for a null value, so a null topic_id sends an empty
            // parameter object.
            jsonObject.putOpt("topic_id", topic_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be set before requestGet, so the absolute address below is used as-is.
        setNeedBaseUrl(false);
        super.requestGet("http://api.example/mfx-shortvideo/topic/audios", jsonObject, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }
}
