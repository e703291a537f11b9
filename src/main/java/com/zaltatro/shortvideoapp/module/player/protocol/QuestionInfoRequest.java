/*
 * Asks for the question hung on a pendant, sending the logged-in user's id and token, and has
 * HttpProtocol hand the reply to a callback typed as SVActQuestion.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.SVActQuestion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the question hung on a video's pendant.
 */
public class QuestionInfoRequest extends HttpProtocol {

    public QuestionInfoRequest(Activity context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.bigDirectorQuestionInfo;
    }

    public void fetchQuestionInfo(String pendantId, TypedObjectCallback<SVActQuestion> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            // A null pendantId leaves the body with only the id and token, since put with a null
            // value removes the key.
            params.put("pendantId", pendantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turned off because requestPost is given a complete address.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/activity/question/info", params, callback);
    }
}
