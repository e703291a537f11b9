/*
 * Sends the two requests that change the phone number bound to an account and delivers the result
 * to a MobileChangeCallback. Each public method builds a signed entity on the caller's thread. The
 * user id and phone numbers go in the line parameters, and the credentials plus the LoginSession
 * token go in the block parameters. postAsync then runs the POST on sCacheExecutor.
 * MobileChangeResponseHandler posts the success data or an error code and message to sUiHandler,
 * so callback methods run on the UI thread.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.session.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MobileChangeProtocol extends SignedProtocol {

    private Context appContext;

    public MobileChangeProtocol(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public interface MobileChangeCallback {
        /** 获取结果，切换在UI线程执行 */
        void onSuccess(JSONObject data);

        /**
         * 错误信息，切换在UI线程执行
         *
         * @param errCode 错误码
         * @param errMsg  错误消息
         */
        void onError(int errCode, String errMsg);
    }

    /**
     * 修改登录帐号绑定的手机号接口(v2)，密码为空时不提交
     */
    public void updateLoginMobileV2(long userId, String pwd, String mobile, String vCode, MobileChangeCallback callback) {
        // The parameters are built, and clienttime stamped, while the arguments are evaluated,
        // before postAsync queues the request.
        postAsync("http://update.user.example/v2/update_login_mobile", buildLoginMobileParams(userId, pwd, mobile, vCode), new MobileChangeResponseHandler(callback));
    }

    /**
     * 通过原手机号更换绑定手机号
     *
     * @param userId    用户ID
     * @param oMobile   原手机号
     * @param nMobile   修改后的手机号
     * @param ticket    与短信验证码以"|"拼接提交
     * @param vCode     短信验证码
     * @param callback  回调
     */
    public void updateOldMobile(long userId, String oMobile, String nMobile, String ticket, String vCode, MobileChangeCallback callback) {
        postAsync("http://update.user.example/v1/update_old_mobile", buildOldMobileParams(userId, oMobile, nMobile, ticket, vCode), new MobileChangeResponseHandler(callback));
    }

    /**
     * Signs with buildCtSignedEntity rather than buildSignedEntity. The block carries the token as
     * t and the ticket and SMS code joined as c; for example, ticket abc and code 1234 give
     * abc|1234.
     */
    private HttpEntity buildOldMobileParams(long userId, String oMobile, String nMobile, String ticket, String vCode) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("o_mobile", oMobile);
        lineParams.put("n_mobile", nMobile);

        Map<String, Object> blockParams = new HashMap<>();
        blockParams.put("t", LoginSession.getToken());
        blockParams.put("c", ticket + "|" + vCode);
        return buildCtSignedEntity(lineParams, blockParams);
    }

    /**
     * pwd is left out of the block when it is null or empty, while code, token and clienttime are
     * always sent. clienttime is the build time in milliseconds, not the send time.
     */
    private HttpEntity buildLoginMobileParams(long userId, String pwd, String mobile, String vCode) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("mobile", mobile);

        Map<String, Object> blockParams = new HashMap<>();
        if (!TextUtils.isEmpty(pwd)) {
            blockParams.put("pwd", pwd);
        }
        blockParams.put("code", vCode);
        blockParams.put("token", LoginSession.getToken());
        blockParams.put("clienttime", System.currentTimeMillis());
        return buildSignedEntity(lineParams, blockParams);
    }

    /**
     * 异步执行Post请求
     */
    private void postAsync(final String url, final HttpEntity entity, final MobileChangeResponseHandler handler) {
        // The network work stays off the caller's thread, and the handler does its own switch back
        // to sUiHandler.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(null, url, entity, "application/json", handler);
            }
        });
    }

    /**
     * One instance serves one request. A null callback makes every outcome silent.
     */
    static class MobileChangeResponseHandler extends ApiResponseHandler {

        private MobileChangeCallback callback;

        MobileChangeResponseHandler(MobileChangeCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onData(final JSONObject data) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }
        }

        @Override
        protected void onErrorWithData(Integer errorCode, String errorMessage, String dataStr) {

            // When the server gives no message, the raw data string becomes the message, so the
            // callback still receives the server's detail. The error code passes through
            // unchanged.
            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = dataStr;
            }
            onError(errorCode, errorMessage);
        }

        @Override
        protected void onError(final Integer errorCode, final String errorMessage) {
            if (callback != null) {
                sUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        }
    }
}
