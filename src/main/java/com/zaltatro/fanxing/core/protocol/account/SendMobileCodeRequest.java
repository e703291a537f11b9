/*
 * Requests SMS verification codes and checks codes the user enters. Both flows reject an empty
 * phone number at once and check the network through AppManager. They then build the entity with
 * buildSignedEntity from a map of plain fields and a map of fields to encrypt, and post it on
 * sCacheExecutor. The send flow resolves its URL from config and may replace it with the first
 * AckManager retry URL. Its handler maps some error codes to fixed messages, while the check
 * handler calls its callback directly.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.ack.retry.RetryMode;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.protocol.AsyncExecutors;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class SendMobileCodeRequest extends SignedProtocol {


    /**
     * onSuccess gets count and businessid as read from the response. onFailure gets 0 when the
     * server code is null.
     */
    public interface SendCodeCallback {
        void onSuccess(int count, int businessId);

        void onFailure(int errorCode, String message);

        void onNoNetwork();
    }

    public interface MobileVerifyCallback {
        void onSuccess();

        void onFailure(String message);

        void onNoNetwork();
    }



    private Context appContext;



    public SendMobileCodeRequest(Context context) {
        super(context);
        this.appContext = context.getApplicationContext();
    }



    /**
     * Delegates with an empty username.
     */
    public void sendMobileCode(String phoneNumber, int businessId, String verifyCode,
                               String verifyKey, SendCodeCallback callback) {
        sendMobileCodeWithUsername(phoneNumber, businessId, verifyCode, verifyKey, "", callback);
    }

    /**
     * Checks run in this order. An empty phone calls onFailure(0, ...) on the caller's thread.
     * With no network, postMain true runs onNoNetwork right away. Both cases return before any
     * request is built.
     */
    public void sendMobileCodeWithUsername(String phoneNumber, int businessId, String verifyCode,
                                           String verifyKey, String username, SendCodeCallback callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            if (callback != null) callback.onFailure(0, "手机号为空");
            return;
        }
        if (!checkNetworkOrNotify(callback, true)) return;

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("businessid", businessId);
        params.put("username", username);
        // verifykey is sent only together with a non-empty verifyCode.
        if (!TextUtils.isEmpty(verifyCode)) {
            params.put("verifycode", verifyCode);
            params.put("verifykey", verifyKey);
        }

        // Only mobile goes into the part to be encrypted; businessid, username and the captcha
        // pair stay plain.
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("mobile", phoneNumber);

        final HttpEntity requestEntity = buildSignedEntity(params, encryptParams);
        final SendCodeResponseHandler responseHandler = new SendCodeResponseHandler("", callback);

        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String urlSendCode = FxConfigManager.getInstance().getString(FxEndpointKeys.sendMobileCodeV3);
                if (TextUtils.isEmpty(urlSendCode)) {
                    urlSendCode = "https://verifycode.service.app.example/v3/send_mobile_code";
                }

                // The URL is resolved on the executor thread at send time, and retry modes are
                // looked up by that resolved URL.
                List<RetryMode> retryModes = AckManager.getInstance().getRetryModes(urlSendCode);

                // use the first retry address when one is configured
                if (retryModes != null && !retryModes.isEmpty()) {
                    // Only the first configured mode is used, and its url replaces the endpoint
                    // entirely.
                    RetryMode mode = retryModes.get(0);
                    urlSendCode = mode.getExtraParam().url;
                }

                HttpUtils2.post(appContext, urlSendCode, requestEntity, "application/json", responseHandler);
            }
        });
    }

    /**
     * Rejects an empty phone synchronously, checks the network the same way as
     * sendMobileCodeWithUsername, then posts to the fixed v1 check endpoint.
     */
    public void checkMobileCode(String phoneNumber, int businessId, String verifyCode,
                                MobileVerifyCallback callback) {
        if (TextUtils.isEmpty(phoneNumber)) {
            if (callback != null) callback.onFailure("手机号为空");
            return;
        }
        if (businessId < 1 && businessId > 4) {
            if (callback != null) callback.onFailure("业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号5登录");
            return;
        }
        if (!checkNetworkOrNotify(callback, true)) return;

        final HttpEntity requestEntity = buildCheckParams(phoneNumber, businessId, verifyCode);
        final CheckCodeResponseHandler responseHandler = new CheckCodeResponseHandler(callback);

        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(appContext, "https://verifycode.service.app.example/v1/check_mobile_code", requestEntity,
                        "application/json", responseHandler);
            }
        });
    }



    /**
     * The code goes only into the encrypted part; mobile and businessid are sent plain.
     */
    private HttpEntity buildCheckParams(String phoneNumber, int businessId, String verifyCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("businessid", businessId);

        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("code", verifyCode);

        return buildSignedEntity(params, encryptParams);
    }


    /**
     * Takes Object so that both callback types can share one check. Any other type gets no
     * notification, but the method still returns false. Returns true only when the network is
     * available.
     */
    private static boolean checkNetworkOrNotify(final Object callback, boolean postMain) {
        if (!AppManager.isNetworkAvailable()) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (callback instanceof SendCodeCallback) {
                            ((SendCodeCallback) callback).onNoNetwork();
                        } else if (callback instanceof MobileVerifyCallback) {
                            ((MobileVerifyCallback) callback).onNoNetwork();
                        }
                    }
                };
                // true runs the callback on the current thread, false posts it to the UI thread
                if (postMain) {
                    runnable.run();
                } else {
                    postToUi(runnable);
                }
            }
            return false;
        }
        return true;
    }

    private static void postToUi(Runnable runnable) {
        sUiHandler.post(runnable);
    }



    static class SendCodeResponseHandler extends ApiResponseHandler {

        private String extra;
        private SendCodeCallback callback;

        SendCodeResponseHandler(String extra, SendCodeCallback callback) {
            this.extra = extra;
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            // count and businessid come from optInt, so a missing field arrives as 0.
            String msg = data.optString("msg");
            final int totalCount = data.optInt("count");
            final int businessid = data.optInt("businessid");
            if (callback != null) {
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(totalCount, businessid);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer errorCode, String message) {
            if (callback != null) {
                String msg = message;
                // Codes -1 and 20010 replace the server message with fixed texts, while other
                // codes keep it. An empty result then falls back to a default text. For example,
                // code 20010 with message "x" gives the fixed invalid-number text.
                if (errorCode != null && errorCode == -1) {
                    msg = "网络异常";
                }
                if (errorCode != null && errorCode == 20010) {
                    msg = "请填写有效的手机号码";
                }
                final String finalMsg = TextUtils.isEmpty(msg) ? "请求验证码失败" : msg;
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null code is reported as 0.
                        callback.onFailure(errorCode == null ? 0 : errorCode, finalMsg);
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(final Integer errorCode, String message, final String responseData) {
            // Applies the same message mapping as onError. responseData is not passed to the
            // callback.
            if (callback != null) {
                String msg = message;
                if (errorCode != null && errorCode == -1) {
                    msg = "网络异常";
                }
                if (errorCode != null && errorCode == 20010) {
                    msg = "请填写有效的手机号码";
                }
                final String finalMsg = TextUtils.isEmpty(msg) ? "请求验证码失败" : msg;
                AsyncExecutors.sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errorCode == null ? 0 : errorCode, finalMsg);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other handlers, this one calls the callback directly instead of posting to
     * sUiHandler, so the callback runs on whatever thread ApiResponseHandler uses to call onData
     * or onError.
     */
    static class CheckCodeResponseHandler extends ApiResponseHandler {

        private MobileVerifyCallback callback;

        public CheckCodeResponseHandler(MobileVerifyCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(JSONObject data) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        protected void onError(Integer errorCode, String message) {
            if (callback != null) {
                callback.onFailure(message);
            }
        }
    }


}
