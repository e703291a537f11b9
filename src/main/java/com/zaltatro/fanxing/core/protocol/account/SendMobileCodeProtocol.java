package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

/**
 * Sends and checks SMS codes as SendMobileCodeRequest does, with the callbacks the login and
 * verification screens use.
 */
public class SendMobileCodeProtocol extends SendMobileCodeRequest {

    public interface SendCallback {
        void onSuccess(int count, int businessId);

        void onFail(int errorCode, String message);

        void onNetworkError();
    }

    public interface Callback extends SendCallback {
    }

    public interface VerifyCallback {
        void onSuccess();

        void onFail(String message);

        void onNetworkError();
    }

    public SendMobileCodeProtocol(Context context) {
        super(context);
    }

    public void sendCode(String phoneNumber, int businessId, String verifyCode, String verifyKey, SendCallback callback) {
        request(phoneNumber, businessId, verifyCode, verifyKey, "", callback);
    }

    public void request(String phoneNumber, int businessId, String verifyCode, String verifyKey, String username,
                        final SendCallback callback) {
        sendMobileCodeWithUsername(phoneNumber, businessId, verifyCode, verifyKey, username, new SendCodeCallback() {
            @Override
            public void onSuccess(int count, int businessId) {
                callback.onSuccess(count, businessId);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFail(errorCode, message);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }

    public void verifyCode(String phoneNumber, int businessId, String code, final VerifyCallback callback) {
        checkMobileCode(phoneNumber, businessId, code, new MobileVerifyCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String message) {
                callback.onFail(message);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
