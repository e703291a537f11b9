/*
 * Sends a POST for one page of messages that mention the user to a fixed full URL, passing the
 * page number and size. It adds the logged-in user id as pid when there is one. The caller's
 * callback handles the reply.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @我 消息列表
 */
public class AtMeListRequest extends HttpProtocol {

    public AtMeListRequest(Context context) {
        super(context);
    }

    /**
     * 请求类型： POST
     */
    public void loadPage(int page, int size, ResponseCallback callback) {
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            // pid is omitted when getUserId() is 0 or negative, so the request then carries only
            // page and size.
            if(LoginSession.getUserId() > 0){
                params.put("pid", LoginSession.getUserId());
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        super.requestPost("http://api.example/mfx-shortvideo/msg/atme/list", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.msgAtMeList;
    }
}
