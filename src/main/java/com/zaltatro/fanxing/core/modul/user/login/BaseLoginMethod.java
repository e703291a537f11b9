/*
 * Runs the shared second half of a login. A subclass gets a user id and token from its own request
 * and passes them to requestLogin, which stores them, calls the token login API and ends in
 * onLoginSucceeded or onLoginFailed. On error 30003, registerUser updates the profile from session
 * data and fetches the user before it reports success. Each outcome posts an EventBus message,
 * notifies the optional listener and records statistics. Subclasses override both outcome hooks,
 * calling super first.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import android.content.Context;

import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.common.report.ErrorReporter;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.fanxing.core.tracking.TrackingManager;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.login2.LoginResponseHandler;
import com.zaltatro.fanxing.core.protocol.ApmDataConstants;
import com.zaltatro.fanxing.core.protocol.ApmEventBuilder;
import com.zaltatro.fanxing.core.protocol.StatEvents;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import de.greenrobot.event.EventBus;

/**
 * 登录模式
 */
public abstract class BaseLoginMethod implements ILoginMethod {

	/** 登录结果 */
	private UserCallback listener;

	/** 上下文 */
	private Context context;

	public BaseLoginMethod(Context context) {
		this.context = context;
	}

	/**
	 * Returns this so the listener can be set in the same expression that creates the method and
	 * calls login. Without a listener, outcomes still reach EventBus and LoginSession.
	 */
	public ILoginMethod setListener(UserCallback l) {
		listener = l;
		return this;
	}

	protected Context getContext() {
		return context;
	}

	protected void requestLogin(long kugouId, String token) {
		// 保存登录信息
		UserHelper.onLoginSuccess(kugouId, token);
		// Starts the LOGIN timing with the same key pair that recordEnd uses after a successful
		// response. No end is recorded on the failure path.
		ApmRecorder.getInstance().recordStart(ApmDataConstants.LOGIN, -2L);
		ApiRequests.loginByToken(kugouId, token, new ResponseCallback<BaseResponse<LoginUserInfo>>() {

			@Override
			public void onSuccess(BaseResponse<LoginUserInfo> response) {
				// apm上报，------------Start
				ApmEventBuilder builder = new ApmEventBuilder(StatEvents.login);
				Dispatcher.getInstance().submit(builder.setSvar1(""));// apm上报，----------End

				// The id and token are read back from LoginSession rather than taken from the
				// method's arguments, and the local token shadows the parameter.
				long userId = LoginSession.getUserId();
				String token = LoginSession.getToken();

				UserHelper.cacheLoginUser(context, token, response.data);
				LoginSession.setLoginInfo(userId, token, response.data);

				UserInfo user = new UserInfo(userId, userId, token, false);

				onLoginSucceeded(user);
				ApmRecorder.getInstance().recordEnd(ApmDataConstants.LOGIN, -2L);// apm上报，----------End
			}

			@Override
			public void showError(int errorCode, String errorMessage) {
				// Code -1 becomes 600001 with a no-network message. This mapping applies only
				// here, so a -1 that a subclass passes straight to onLoginFailed keeps its value.
				if (errorCode == -1) {
					onLoginFailed(600001, "当前没有网络,请检查网络设置", null);
					return;
				}
				if (30003 == errorCode) {
					registerUser();// 兼容登录失败后注册
				} else {
					onLoginFailed(errorCode, errorMessage, null);
				}
			}
		});
	}

	/**
	 * Builds a minimal profile from session values (age 0, empty city and signature), then stores
	 * and caches it at once. It then sends nickname, avatar and gender to updateProfile. Success
	 * is reported only after getUserInfo also answers, with true as the last UserInfo argument. A
	 * failure in either request goes to onLoginFailed.
	 */
	protected void registerUser() {
		final long userId = LoginSession.getUserId();
		final String token = LoginSession.getToken();
		final String nickName = LoginSession.getNickName();
		final String avatar = LoginSession.getAvatar();
		final int gender = LoginSession.getSex();

		LoginUserInfo newUserInfo = new LoginUserInfo();
		newUserInfo.age = 0;
		newUserInfo.nick_name = nickName;
		newUserInfo.sex = gender;
		newUserInfo.city = "";
		newUserInfo.sign = "";

		LoginSession.setUserInfo(newUserInfo);
		UserHelper.cacheLoginUser(context, token, newUserInfo);

		ApiRequests.updateProfile(nickName, avatar, gender, "", "", new ResponseCallback<BaseResponse>() {

			@Override
			public void onSuccess(BaseResponse response) {
				ServiceLocator.getShortVideoApi().getUserInfo(userId).enqueue(new LoginResponseHandler() {
					@Override
					public void onSuccess(BaseResponse<LoginUserInfo> response) {
						super.onSuccess(response);
						UserInfo user = new UserInfo(userId, userId, token, true);
						onLoginSucceeded(user);
					}

					@Override
					public void showError(int errorCode, String errorMessage) {
						onLoginFailed(errorCode, errorMessage, null);
					}
				});
			}

			@Override
			public void showError(int errorCode, String errorMessage) {
				onLoginFailed(errorCode, errorMessage, null);
			}
		});
	}

	/**
	 * Saves the login type, posts event 257 with the user, starts TrackingManager with expireTime,
	 * then calls the listener if one is set.
	 */
	protected void onLoginSucceeded(UserInfo userInfo) {
		LoginSession.setLoginType(getLoginType());
		// 登录成功事件
		EventMessage event = new EventMessage(257, userInfo);
		EventBus.getDefault().post(event);

		TrackingManager.start(context, userInfo.expireTime);
		if (listener != null) {
			listener.onSuccess(userInfo);
		}
	}

	protected void onLoginFailed(int errorCode, String errorMessage, String extra) {
		// The session is cleared first, so that has already happened when event 258 is posted and
		// the listener runs.
		LoginSession.clearSession();

		EventMessage event = new EventMessage(258, null);
		EventBus.getDefault().post(event);

		if (listener != null) {
			listener.onFailure(errorCode, errorMessage, extra);
		}


		// apm上报，------------Start
		ApmEventBuilder builder = new ApmEventBuilder(StatEvents.login);
		Dispatcher.getInstance().submit(builder.setSvar1(""));// apm上报，----------End

		ErrorReporter.report(ApmDataConstants.VIDEO_FIRST_FRAME,"",errorCode,true);// apm上报，----------End

	}

	/**
	 * 获取登录类型
	 */
	protected abstract int getLoginType();

}
