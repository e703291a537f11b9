/*
 * Changes a user's password with one signed JSON POST to a fixed endpoint, run on sCacheExecutor.
 * The new password is put into a JSON object with the server time, passed through encryptWithKey
 * and sent as new_p. The old password goes to buildTimedEntity as the p2 map, with the same time.
 * ModifyPasswordResponseHandler reports success or the error message on the UI handler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordRequest extends SignedProtocol {


    public interface ModifyPasswordCallback {
        void onSuccess();

        void onFailure(String error);
    }


    Context appContext;

    public ModifyPasswordRequest(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }


    /**
     * The entity is built on the caller's thread, and only the HTTP post runs on the executor.
     */
    public void changePassword(long userId, String oldPasswd, String newPasswd, final ModifyPasswordCallback callback) {
        final HttpEntity httpEntity = buildChangePasswordEntity(userId, oldPasswd, newPasswd);

        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(appContext, "https://update.user.app.example/v1/modify_pwd", httpEntity, "application/json",
                        new ModifyPasswordResponseHandler(callback));
            }
        });
    }

    private HttpEntity buildChangePasswordEntity(long userId, String oldPasswd, String newPasswd) {
        // One clienttime value is used both inside new_p and in buildTimedEntity, so the two times
        // always agree.
        long clienttime = getServerTime();

        Map<String, Object> params = new HashMap<>();
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("clienttime", clienttime);
            dataJson.put("new_pwd", newPasswd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String newPass = encryptWithKey(dataJson.toString());
        params.put("new_p", newPass);
        params.put("userid", userId);

        Map<String, Object> p2Params = new HashMap<>();
        p2Params.put("pwd", oldPasswd);

        return buildTimedEntity(clienttime, params, p2Params);
    }


    /**
     * errorCode is dropped, so the callback receives only the message.
     */
    static class ModifyPasswordResponseHandler extends ApiResponseHandler {

        private ModifyPasswordCallback callback;

        ModifyPasswordResponseHandler(ModifyPasswordCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            if (callback != null) {
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }

        @Override
        protected void onError(Integer errorCode, final String errorMessage) {
            if (callback != null) {
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        }
    }


}
