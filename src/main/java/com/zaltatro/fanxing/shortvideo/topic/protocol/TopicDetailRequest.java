/*
 * Requests the details of one topic by its id and passes the raw reply to the caller's
 * ResponseCallback. Its config key comes from FxEndpointKeys instead of being built here.
 */
package com.zaltatro.fanxing.shortvideo.topic.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情: a topic's title, mark, participants and songs (VideoTopicExtraInfoEntity), for a record link.
 */
public class TopicDetailRequest extends HttpProtocol {

    public TopicDetailRequest(Context context) {
        super(context);
        // Set once in the constructor rather than before each request, as the other protocols do.
        setNeedBaseUrl(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.topicDetail;
    }

    public void requestTopic(String topicId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("topicId", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No URL is passed, so getConfigKey is the only place this request names its endpoint.
        super.requestGet(null, params, callback);
    }
}
