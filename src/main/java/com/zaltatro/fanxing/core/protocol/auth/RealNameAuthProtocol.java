package com.zaltatro.fanxing.core.protocol.auth;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a real-name check for a name and ID number; the answer names the check (bizNo) and the
 * merchant that runs it. Error code 0 is success, -1 a network failure.
 */
public class RealNameAuthProtocol extends HttpProtocol {

    public interface Callback {
        void onResponse(int errorCode, String msg, String bizNo, String merchantId);
    }

    public RealNameAuthProtocol(Context context) {
        super(context);
    }

    public void request(String realName, String idCard, String token, final Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("realName", realName);
            params.put("idCard", idCard);
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("/realname/auth", params, new JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                callback.onResponse(0, "", obj.optString("bizNo"), obj.optString("merchantId"));
            }

            @Override
            public void onNetworkError() {
                callback.onResponse(-1, "网络异常", null, null);
            }

            @Override
            public void onFail(Integer code, String msg) {
                callback.onResponse(code == null ? -1 : code, msg, null, null);
            }
        });
    }
}
