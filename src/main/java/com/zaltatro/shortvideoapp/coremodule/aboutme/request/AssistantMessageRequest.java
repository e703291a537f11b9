/*
 * Sends a GET for one page of assistant messages to a fixed full URL, passing the page number and
 * size. It adds the logged-in user id as pid when there is one. The reply is handled entirely by
 * the caller's callback.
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
 * 小助手消息列表
 */
public class AssistantMessageRequest extends HttpProtocol {

    public AssistantMessageRequest(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.msgZhushouList;
    }

    /**
     * 请求类型： GET
     */
    public void loadPage(int page, int size, ResponseCallback callback) {
        setNeedBaseUrl(false);
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);
            // pid is left out when getUserId() is 0 or negative, so a logged-out request carries
            // only paging fields.
            if(LoginSession.getUserId() > 0){
                params.put("pid", LoginSession.getUserId());
            }
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        super.requestGet("http://api.example/mfx-shortvideo/msg/zhushou/list", params, callback);
    }
}
