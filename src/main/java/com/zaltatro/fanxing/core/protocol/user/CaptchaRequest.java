/*
 * Adapts fetchVerifyCode to CaptchaCallback: a fetched image passes straight through, an error
 * reports the caller's verifyType, and a missing network maps to onNetworkError.
 */
package com.zaltatro.fanxing.core.protocol.user;

import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;

/**
 * Fetches a verification code image for a purpose; a failure reports the requested code type.
 */
public class CaptchaRequest extends VerifyCodeProtocol {

    public interface CaptchaCallback {
        void onSuccess(ImgVerifyCode imgVerifyCode);

        void onFail(int verifyType);

        void onNetworkError();
    }

    /**
     * verifyType is not sent with the request; it stays in the closure so a failure can name the
     * requested type, and request(p, 2, cb) failing calls onFail(2).
     */
    public void request(String purpose, final int verifyType, final CaptchaCallback callback) {
        fetchVerifyCode(purpose, new VerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode verifyCode) {
                callback.onSuccess(verifyCode);
            }

            @Override
            public void onError() {
                callback.onFail(verifyType);
            }

            @Override
            public void onNoNetwork() {
                callback.onNetworkError();
            }
        });
    }
}
