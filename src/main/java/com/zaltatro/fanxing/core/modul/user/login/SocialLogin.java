/*
 * Logs in with a third-party platform account, where loginType picks the platform and is also the
 * type saved to the session. LoginRequest answers through ProtocolCallback, which passes the id
 * and token to requestLogin. After shared success handling, a user with the vip flag has the
 * third-party profile synced and a registration event logged with a channel code. Every success
 * also logs a per-platform event.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.common.helper.FirstStartStats;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.LoginRequest;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

/**
 * 获取社交平台(QQ,微信)用户信息登录
 * 
 */
public class SocialLogin extends BaseLoginMethod {

    private final int loginType;
    private final String account;
    private final String openId;

    public SocialLogin(Context context, int loginType, String account, String openId) {
        super(context);
        this.loginType = loginType;
        this.account = account;
        this.openId = openId;
    }

    /**
     * 登录方式
     */
    @Override
    protected int getLoginType() {
        return loginType;
    }

    /**
     * 执行登录
     */
    @Override
    public void login() {

        String accessToken = (loginType == 1) ? "" : (loginType == 3) ? "" : (loginType == 36) ?  "" : "";
        LoginRequest request = new LoginRequest(getContext());
        // A new ProtocolCallback is created for each call, carrying this login's type and account.
        request.loginByOpenPlatform(loginType, account, openId, accessToken, new ProtocolCallback(loginType, account));
    }

    @Override
    protected void onLoginSucceeded(UserInfo userInfo) {
        super.onLoginSucceeded(userInfo);

        Context context = getContext();

        if (userInfo.vip) {
            UserHelper.syncThirdPartyProfile(context, loginType);

            saveLoginState(context, loginType);

            FirstStartStats.INSTANCE.userRegister(userInfo.userId);

            // 注册用户上报
            String regChannel = "";
            // Channel codes by login type are 3 to "1", 1 to "2", 36 to "3" and 0 to "4". Any
            // other type leaves regChannel empty, and the event is still logged with that value.
            switch (loginType) {
                case 3:// 第三方登录（1qq 3微博 36微信）
                    regChannel = "1";
                    break;
                case 1:
                    regChannel = "2";
                    break;
                case 36:
                    regChannel = "3";
                    break;
                case 0:
                    regChannel = "4";
                    break;
            }
            EventLogger.logEvent("dk_login_register_other", regChannel);
        }
        // Runs for every successful login, not only in the vip branch above.
        trackLoginEvent(context, loginType);
    }

    @Override
    protected void onLoginFailed(int errorCode, String errorMessage, String extra) {
        super.onLoginFailed(errorCode, errorMessage, extra);
    }

    /**
     * Does nothing without a context, and types other than 1, 3 and 36 log no event.
     */
    private void trackLoginEvent(Context context, int platfomrType) {
        if (context == null) {
            return;
        }

        switch (platfomrType) {
            case 1:
                EventLogger.onEvent("dk_login_qq_success");
                break;
            case 3:
                EventLogger.onEvent("dk_login_weibo_success");
                break;
            case 36:
                EventLogger.onEvent("dk_login_weichat_success");
                break;
            default:
                break;
        }
    }

    // ========================================================
    // 登录回调

    private class ProtocolCallback implements LoginRequest.LoginCallback {

        final int loginType;
        final String account;

        ProtocolCallback(int loginType, String account) {
            this.loginType = loginType;
            this.account = account;
        }

        @Override
        public void onSuccess(int userId, String token, String authString) {
            requestLogin(userId, token);
        }

        @Override
        public void onFailure(Integer errorCode, String errorMsg, String vid) {
            // A null error code is reported as -1. Extra is always null here, so nothing extra
            // reaches the listener.
            onLoginFailed(errorCode == null ? -1 : errorCode, errorMsg, null);
        }
    }

    private void saveLoginState(Context context, int platformType) {
    }
}
