/*
 * Sends the chosen option for a question, along with the logged-in user's id and token, and has
 * HttpProtocol hand the reply to the callback typed as SVActChooseResult.
 */
package com.zaltatro.shortvideoapp.module.player.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.player.entity.SVActChooseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the option chosen for a video's question and reads the result.
 */
public class ChooseQuestionRequest extends HttpProtocol {

    public ChooseQuestionRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.bigDirectorQuestionChoose;
    }

    public void chooseQuestion(String questionId, String option, TypedObjectCallback<SVActChooseResult> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", LoginSession.getUserId());
            params.put("token", LoginSession.getToken());
            // A null questionId or option drops that key from the body, because put with a null
            // value removes it.
            params.put("questionId", questionId);
            params.put("option", option);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turned off because requestPost gets a complete address rather than a path.
        setNeedBaseUrl(false);
        super.requestPost("https://short-video.example/mfx-shortvideo/activity/question/choose", params, callback);
    }
}
