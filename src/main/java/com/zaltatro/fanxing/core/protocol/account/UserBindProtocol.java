/*
 * Wraps the user-info service calls that read binding and profile data or change the bound phone
 * number, and reports each one to a ProfileCallback. Every public call builds a signed entity
 * synchronously. postAsync then sends it on sCacheExecutor, and ProfileResponseHandler posts
 * either the data object or an error code and message to sUiHandler. The calls differ only in
 * endpoint and in how fields are split between line parameters, block parameters and, for the yk
 * call, a separate token map passed to buildSignedEntityWithToken.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UserBindProtocol extends SignedProtocol {

    private Context appContext;

    public UserBindProtocol(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public interface ProfileCallback {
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
     * 修改登录帐号绑定的手机号接口
     *
     * @param userId
     * @param pwd        登录密码
     * @param mobile     待绑定的新手机号
     * @param vCode      短信验证码
     * @param callback
     */
    public void updateLoginMobile(long userId, String pwd, String mobile, String vCode, ProfileCallback callback) {
        postAsync("http://update.user.example/v1/update_login_mobile", buildUpdateLoginMobileParams(userId, pwd, mobile, vCode), new ProfileResponseHandler(callback));
    }

    /**
     * 修改登录帐号绑定的手机号接口(yk)
     *
     * @param userId    用户ID
     * @param password  登录密码
     * @param mobile    待绑定的手机号
     * @param vCode     短信验证码
     * @param token     登录token
     * @param callback  回调
     */
    public void updateLoginMobileYk(int userId, String password, String mobile, String vCode, String token, ProfileCallback callback) {
        postAsync("http://update.user.example/v1/update_login_mobile_yk", buildUpdateLoginMobileYkParams(userId, password, mobile, vCode, token), new ProfileResponseHandler(callback));
    }

    /**
     * Here pwd and code are always placed in the block, even when pwd is null or empty, and no
     * token is added.
     */
    private HttpEntity buildUpdateLoginMobileParams(long userId, String pwd, String mobile, String vCode) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("mobile", mobile);

        Map<String, Object> blockParams = new HashMap<>();
        blockParams.put("pwd", pwd);
        blockParams.put("code", vCode);
        return buildSignedEntity(lineParams, blockParams);
    }

    /**
     * userid is an int here, unlike the long used by most other calls. The token goes in its own
     * map as the third argument, so buildSignedEntityWithToken receives it apart from pwd and
     * code.
     */
    private HttpEntity buildUpdateLoginMobileYkParams(int userId, String pwd, String mobile, String vCode, String token) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("mobile", mobile);

        Map<String, Object> blockParams = new HashMap<>();
        blockParams.put("pwd", pwd);
        blockParams.put("code", vCode);

        Map<String, Object> blockParams2 = new HashMap<>();
        blockParams2.put("token", token);

        return buildSignedEntityWithToken(lineParams, blockParams, blockParams2);
    }

    public void getBind(long userId, String token, ProfileCallback callback) {
        postAsync("http://userinfo.user.example/get_bind", buildBindParams(userId, token), new ProfileResponseHandler(callback));
    }

    /**
     * The token travels in the line parameters beside userid, with a null block part, unlike
     * buildUserInfoParams, which keeps the token in the block.
     */
    public HttpEntity buildBindParams(long userId, String token) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("token", token);
        return buildSignedEntity(lineParams, null);
    }

    /**
     * As with the other calls, the parameters are built and signed on the caller's thread before
     * the request is queued.
     */
    public void getUserInfo(int userId, int type, String token, ProfileCallback callback) {
        postAsync("http://userinfo.user.example/get_user_info", buildUserInfoParams(userId, type, token), new ProfileResponseHandler(callback));
    }

    /**
     * 异步执行Post请求
     */
    private void postAsync(final String url, final HttpEntity entity, final ProfileResponseHandler handler) {
        // The POST runs on sCacheExecutor, so the caller's thread returns at once and the result
        // arrives later on sUiHandler.
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtils2.post(null, url, entity, "application/json", handler);
            }
        });
    }

    /**
     * type is sent as given, with no range check, next to userid in the line parameters; the token
     * sits in the block parameters.
     */
    public HttpEntity buildUserInfoParams(int userId, int type, String token) {
        Map<String, Object> lineParams = new HashMap<>();
        lineParams.put("userid", userId);
        lineParams.put("type", type);

        Map<String, Object> blockParams = new HashMap<>();
        blockParams.put("token", token);

        return buildSignedEntity(lineParams, blockParams);
    }

    /**
     * Only onData and onError are overridden. Each outcome keeps the code and message that
     * ApiResponseHandler supplies and is re-posted to sUiHandler only when a callback is set.
     */
    static class ProfileResponseHandler extends ApiResponseHandler {

        private ProfileCallback callback;

        ProfileResponseHandler(ProfileCallback callback) {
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
