/*
 * Marks messages of one type as read by posting the user id and message type to a fixed full URL.
 * Unlike the list requests, pid comes from the caller rather than the login session, and the
 * callback handles the reply.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记消息已读
 */
public class MessageReadRequest extends HttpProtocol {

    public MessageReadRequest(Context context) {
        super(context);
    }

    /**
     * 请求类型： POST
     * 入参：
     * pid	Long	用户id
     * msg_type	Int	消息类型
     */
    public void markRead(long pid, int msgType, ResponseCallback callback) {
        // A JSONException is only logged, and the request is still sent with whatever fields were
        // put before it.
        JSONObject params = new JSONObject();
        try {
            params.put("pid", pid);
            params.put("msg_type", msgType);
        } catch (JSONException e) {
            
            e.printStackTrace();
        }
        setNeedBaseUrl(false);
        super.requestPost("http://api.example/mfx-shortvideo/msg/read", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxEndpointKeys.msgRead;
    }
}
