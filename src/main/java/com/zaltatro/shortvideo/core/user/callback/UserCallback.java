/*
 * Callback for a login attempt, with exactly one method per outcome: success with user info,
 * cancel, or failure with a code and two messages.
 */
package com.zaltatro.shortvideo.core.user.callback;

import com.zaltatro.shortvideo.core.user.entity.UserInfo;

public interface UserCallback {

	/**
	 * 登录成功
	 */
	void onSuccess(UserInfo userInfo);

	/**
	 * 登录取消
	 */
	void onCancel();

	/**
	 * 登录失败
	 */
	void onFailure(int code, String message, String failureMessage);
}
