/*
 * Exchanges the given user id, token and session key through ThirdTokenRequest for another id and
 * token, then logs in with those through requestLogin. On success it logs a registration event
 * when the vip flag is set.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.account.ThirdTokenRequest;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

/**
 * 通过第三方应用的token换取userId和userToken后登录
 * 
 */
public class ThirdPartyTokenLogin extends BaseLoginMethod
{
	private long userId;
	private String token;
	private String sessionKey;
	
	public ThirdPartyTokenLogin(Context context, long userId, String token, String sessionKey) {
		super(context);
		this.userId = userId;
		this.token = token;
		this.sessionKey = sessionKey;
	}
	
	/**
	 * 执行登录
	 */
	@Override
	public void login()
	{
		new ThirdTokenRequest(getContext()).requestThirdToken(userId, token, sessionKey, new ThirdTokenRequest.ThirdTokenCallback() {
			
            // The exchanged result fails with 6001 when the id is zero or negative, the token is
            // null, or the token equals the error text itself. For example, an id of 0 fails
            // without calling requestLogin.
            @Override
            public void onSuccess(String userToken, long kugouId)
            {
                // 检查userId和userToken
				if (kugouId <= 0 || userToken == null || TextUtils.equals(userToken, "获取第三方token错误")) {
					onLoginFailed(6001, "获取第三方token错误", null);
					return;
				}

				requestLogin(kugouId, userToken);// 登录
            }
            
            // This callback takes the message before the code, so the arguments are swapped into
            // onLoginFailed's order.
            @Override
            public void onFailure(String errorMsg, int errorCode, String vid)
            {
                onLoginFailed(errorCode, errorMsg, null);
            }
        });
	}
	
	@Override
	protected void onLoginSucceeded(UserInfo userInfo) {
		super.onLoginSucceeded(userInfo);
		if (userInfo != null && userInfo.vip) {
			EventLogger.logEvent("dk_login_register_kugou", "1");
		}
	}

	@Override
	protected void onLoginFailed(int errorCode, String errorMessage, String extra) {
		super.onLoginFailed(errorCode, errorMessage, extra);
	}

    /** 登录方式 */
	@Override
	protected int getLoginType() {
		return 0;
	}
}
