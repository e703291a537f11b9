package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

/**
 * Asks whether a phone number (type 2) is registered, as checkAccount does, with its own callback.
 */
public class CheckRegisteredProtocol extends AccountCheckProtocol {

    public interface Callback {
        void onResult(boolean isreg);

        void onError(String message);

        void onNetworkError();
    }

    public CheckRegisteredProtocol(Context context) {
        super(context);
    }

    public void check(String account, int type, final Callback callback) {
        checkAccount(account, type, new AccountCheckCallback() {
            @Override
            public void onResult(boolean isReg) {
                callback.onResult(isReg);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
