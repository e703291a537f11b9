package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;

/**
 * Fetches a verification code image for a purpose; a failure reports the requested code type.
 */
public class CheckCodeRequester extends VerifyCodeProtocol {

    public interface Callback {
        void onSuccess(ImgVerifyCode verifyCode);

        void onFailure(int errorCode);

        void onNetworkError();
    }

    public void requestCheckCode(String purpose, final int verifyType, final Callback callback) {
        fetchVerifyCode(purpose, new VerifyCodeCallback() {
            @Override
            public void onSuccess4(ImgVerifyCode verifyCode) {
                callback.onSuccess(verifyCode);
            }

            @Override
            public void onError() {
                callback.onFailure(verifyType);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
