/*
 * Wraps UserBindProtocol.getBind and turns its ProfileCallback into this class's Callback: success
 * passes the data through unchanged, and an error becomes onFail with the same code and message.
 */
package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.UserBindProtocol;

import org.json.JSONObject;

/**
 * Asks which accounts are bound to the user, as getBind does, with its own callback.
 */
public class BindStatusRequest extends UserBindProtocol {

    public interface Callback {
        void onSuccess(JSONObject data);

        void onFail(int errorCode, String errorMsg);
    }

    public BindStatusRequest(Context context) {
        super(context);
    }

    /**
     * The token is handed to getBind unchecked, and the callback runs on whichever thread getBind
     * answers on.
     */
    public void request(long userId, String token, final Callback callback) {
        getBind(userId, token, new ProfileCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onFail(errCode, errMsg);
            }
        });
    }
}
