package com.zaltatro.fanxing.core.modul.user.login;

/**
 * 登录方式
 */
public interface ILoginMethod {

	void login();

	/**
	 * 登录方式
	 */
	enum Method {
		/** 第三方：qq,微信,微博 */
		THIRD,

		/** 账号 */
		FX_ACCOUNT,

		/** Token */
		TOKEN,

		/** 手机验证码 */
		MOBILE,

		/** 快速登录 */
		KG_FAST,

		/** 注册 */
		REGISTER,

		/** 快捷登录 */
		CC_FAST
	}
}
