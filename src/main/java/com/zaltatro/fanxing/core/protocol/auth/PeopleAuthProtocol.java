/*
 * Puts the identity fields and the three image paths into one JSON object and posts it through
 * HttpProtocol. The reply is mapped onto a three-argument callback: success gives status, message
 * and a pass flag, and failures add an error tag, "E1" for network and "E2" for server.
 */
package com.zaltatro.fanxing.core.protocol.auth;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a manual identity check: name, ID number and the paths of the three uploaded photos.
 */
public class PeopleAuthProtocol extends HttpProtocol {

    public interface Callback {
        void onSuccess(int status, String msg, boolean isPass);

        void onFail(Integer code, String message, String errorType);
    }

    public PeopleAuthProtocol(Context context) {
        super(context);
    }

    public void submit(String realName, String cardNo, String token, String frontImage, String backImage,
                       String handheldImage, final Callback callback) {
        // With org.json, putting a null value removes the key, so any field passed as null is
        // simply left out of the body.
        JSONObject params = new JSONObject();
        try {
            params.put("realName", realName);
            params.put("cardNo", cardNo);
            params.put("token", token);
            params.put("frontImage", frontImage);
            params.put("backImage", backImage);
            params.put("handheldImage", handheldImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestPost("/realname/people_auth", params, new JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // isPass is true only for the value 1; a missing or other value means not passed.
                callback.onSuccess(obj.optInt("status"), obj.optString("msg"), obj.optInt("isPass") == 1);
            }

            @Override
            public void onNetworkError() {
                // A network failure always reports code -1, so callers can tell it from server
                // errors by the "E1" tag.
                callback.onFail(-1, "网络异常", "E1");
            }

            @Override
            public void onFail(Integer code, String msg) {
                callback.onFail(code, msg, "E2");
            }
        });
    }
}
