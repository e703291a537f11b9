/*
 * Logs in with account and password, optionally with a captcha, phone and SMS code. The callback
 * hands the returned id and token to requestLogin and sends failures to onLoginFailed. That
 * override may also open device verification.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.protocol.account.LoginRequest;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

/**
 * 账号登录
 * 
 */
public class FxAccountLogin extends BaseLoginMethod {

	private String account;
	private String password;
	private String captcha;
	private String captchaToken;
	private String phone;
	private String smsCode;

	public FxAccountLogin(Context context, String account, String password, String captcha, String captchaToken) {
		// The short constructor passes null for phone and smsCode.
		this(context, account, password, captcha, captchaToken, null, null);
	}
	public FxAccountLogin(Context context, String account,
						  String password, String captcha, String captchaToken,
						  String phone, String smsCode) {
		super(context);
		this.account = account;
		this.password = password;
		this.captcha = captcha;
		this.captchaToken = captchaToken;
		this.phone = phone;
		this.smsCode = smsCode;
	}

	private LoginRequest.LoginCallback callback = new LoginRequest.LoginCallbackExtended() {
		@Override
		public void onSuccess(int userId, String token, String authId) {
			requestLogin(userId, token);
		}

		@Override
		public void onFailure(Integer errorCode, String errorMsg, String vid) {
			// Plain failures go through onFailureDetailed with an empty ext, so they never trigger
			// device verification.
			onFailureDetailed(errorCode, errorMsg, vid, "");
		}

		@Override
		public void onFailureDetailed(Integer errorCode, String errorMsg, String vid, String ext) {
			// A null errorCode becomes -1, for example (null, "msg") is reported as
			// onLoginFailed(-1, "msg", ext).
			int errCode = (errorCode == null) ? -1 : errorCode;
			onLoginFailed(errCode, errorMsg, ext);
		}

	};

	/**
	 * 执行登录
	 */
	@Override
	public void login() {
		new LoginRequest(getContext()).loginByPassword(account, password, captcha, captchaToken, phone, smsCode, callback);
	}

	/**
	 * 登录方式
	 */
	@Override
	protected int getLoginType() {
		return 0;
	}

	@Override
	protected void onLoginSucceeded(UserInfo userInfo) {
		super.onLoginSucceeded(userInfo);
	}

	@Override
	protected void onLoginFailed(int errorCode, String errorMessage, String extra) {
		super.onLoginFailed(errorCode, errorMessage, extra);

		// Device verification opens only for code 30768 with a non-empty extra, after the base
		// class has cleared the session and notified the listener. It receives the extra plus the
		// account and password.
		Context context = getContext();
		// 需要验证设备
		if (errorCode == 30768 && !TextUtils.isEmpty(extra)) {
			PageNavigator.openDeviceVerify(context, extra, account, password);
		}
	}
}
