package com.zaltatro.fanxing.shortvideo.topic.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.fanxing.shortvideo.topic.entity.UserTopicEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one page of the topics a user created.
 */
public class UserTopicProtocol extends HttpProtocol {

    public UserTopicProtocol(Context context) {
        super(context);
    }

    public void request(long kugouId, int page, int pageSize, ProtocolCallbacks.ListProtocolCallback<UserTopicEntity> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestGet("https://short-video.example/mfx-shortvideo/topic/user/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return new FxConfigKey("api.mfx_shortvideo.topic_user_list");
    }
}
