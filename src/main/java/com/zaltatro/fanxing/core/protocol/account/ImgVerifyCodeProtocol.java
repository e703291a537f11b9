package com.zaltatro.fanxing.core.protocol.account;

import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;

/**
 * Fetches an image verification code, as fetchVerifyCode does, with its own callback.
 */
public class ImgVerifyCodeProtocol extends VerifyCodeProtocol {

    public interface Callback {
        void onSuccess(ImgVerifyCode imgData);

        void onFail();

        void onNetworkError();
    }

    public void request(String type, final Callback callback) {
        fetchVerifyCode(type, new VerifyCodeCallback() {
            @Override
            public void onSuccess4(ImgVerifyCode verifyCode) {
                callback.onSuccess(verifyCode);
            }

            @Override
            public void onError() {
                callback.onFail();
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
