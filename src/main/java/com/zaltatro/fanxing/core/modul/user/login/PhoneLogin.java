/*
 * Logs in, or registers when isRegister is set, with a phone number and verification code. The
 * callback passes the returned id and token to requestLogin and maps a null error code to -1
 * before calling onLoginFailed.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.account.LoginRequest;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

public class PhoneLogin extends BaseLoginMethod
{
	private String phone;
	private String verifyCode;
	private boolean isRegister;
	
	public PhoneLogin(Context context, String phone, String verifyCode, boolean isRegister) {
		super(context);
		this.phone = phone;
		this.verifyCode = verifyCode;
		this.isRegister = isRegister;
	}

	@Override
	public void login()
	{
		new LoginRequest(getContext()).loginByVerifyCode(phone, verifyCode, isRegister, callback);
	}
	
	@Override
	protected void onLoginSucceeded(UserInfo userInfo) {
		super.onLoginSucceeded(userInfo);
		// After the shared success handling, the phone registration event is logged only for a
		// non-null user with the vip flag set.
		if (userInfo != null && userInfo.vip) {
			EventLogger.onEvent("dk_login_register_phone");
		}
	}

	@Override
	protected void onLoginFailed(int errorCode, String errorMessage, String extra)
	{
		super.onLoginFailed(errorCode, errorMessage, extra);
	}

    /** 登录方式 */
	@Override
	protected int getLoginType() {
		// Returns 0, the same login type the account login uses.
		return 0;
	}

	// ===============================================================
	// 登录账号

	/** 登录回调 */
	private LoginRequest.LoginCallback callback = new LoginRequest.LoginCallback()
	{

		@Override
		public void onSuccess(int userId, String token, String authId)
		{
			requestLogin(userId, token);
		}

		@Override
		public void onFailure(Integer errorCode, String errorMsg, String vid)
		{
			int errCode = (errorCode == null) ? -1 : errorCode;
			onLoginFailed(errCode, errorMsg, null);
		}
	};

}
