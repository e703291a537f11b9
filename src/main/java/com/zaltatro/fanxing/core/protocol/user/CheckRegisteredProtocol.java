package com.zaltatro.fanxing.core.protocol.user;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.AccountCheckProtocol;

/**
 * Asks whether a phone number (type 2) is registered, with the callback the account-login screens
 * use.
 */
public class CheckRegisteredProtocol extends AccountCheckProtocol {

    public interface Callback {
        void onResult(boolean isreg);

        void onFail(String errorMsg);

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
                callback.onFail(msg);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
