package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import org.json.JSONObject;

/**
 * Binds a phone number to the account, as updateLoginMobile does, with its own callback.
 */
public class BindPhoneProtocol extends UserBindProtocol {

    public interface Callback {
        void onSuccess(JSONObject json);

        void onFail(int errorCode, String msg);
    }

    public BindPhoneProtocol(Context context) {
        super(context);
    }

    public void request(long userId, String password, String phone, String code, final Callback callback) {
        updateLoginMobile(userId, password, phone, code, new ProfileCallback() {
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
