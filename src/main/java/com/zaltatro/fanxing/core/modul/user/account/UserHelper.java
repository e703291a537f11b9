/*
 * Static entry points for the account lifecycle. Each login variant checks the network, then hands
 * its arguments and the caller's UserCallback to a dedicated login class, while onLoginSuccess,
 * restoreAccountInfo and logout set or clear LoginSession. cacheLoginUser saves a login as
 * Base64-encoded JSON in prefs, and restoreAccountInfo reads it back, logging out on a parse
 * exception. syncThirdPartyProfile chains an avatar download, an image upload and two profile
 * updates, each ending in requireLogin. changePassword logs out after success, and
 * updateBindMobileStatus copies the server's bind flag into LoginSession.
 */
package com.zaltatro.fanxing.core.modul.user.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.fanxing.core.tracking.TrackingManager;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.login.FxAccountLogin;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.modul.user.login.SocialLogin;
import com.zaltatro.fanxing.core.modul.user.login.ThirdPartyTokenLogin;
import com.zaltatro.fanxing.core.modul.user.refresh.UserInfoRefresher;
import com.zaltatro.fanxing.core.protocol.account.UpdateProfileRequest;
import com.zaltatro.fanxing.core.protocol.account.ModifyPasswordRequest;
import com.zaltatro.fanxing.core.protocol.account.UserBindProtocol;
import com.zaltatro.fanxing.core.protocol.photo.ImageUploadProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.util.Base64Util;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装账号相关功能
 * 
 * @Description: 账号相关功能封装
 */
public class UserHelper {

	/**
	 * Prefs key for the saved account; the key and the stored value are both Base64-encoded, so
	 * every read and write must use this same encoded key.
	 */
	private static final String accountInfoKey = Base64Util.encode("user_account_info");

	/**
	 * 登录成功后置操作
	 */
	public static void onLoginSuccess(final long userid, final String token) {
		// No user profile is attached here, unlike restoreAccountInfo, which passes the parsed
		// user info.
		LoginSession.setLoginInfo(userid, token, null);

		// update bindmobile status
		updateBindMobileStatus(AppManager.getApplication(), userid, token);
	}

	/**
	 * 注销操作
	 */
	public static void logout(Context context) {
		// With no active session nothing happens: no event is posted and the saved account stays
		// in prefs.
		if (!LoginSession.isLoggedIn()) {
			return;
		}
		long oldUserid = LoginSession.getUserId();
		AccessTokenKeeper.clear(context);
		// Tracking ends with the id read while the session still exists, since clearSession runs
		// next.
		TrackingManager.end(context, LoginSession.getUserId());
		LoginSession.clearSession();

		// 清空持久化的账号信息
		clearSavedAccount(context);

		// 发送消息，告知上一个账号
		EventMessage message = new EventMessage(260, null);
		// Posted only after the session and the saved account are cleared, so a handler reading
		// LoginSession finds no login.
		EventBus.getDefault().post(message);

		// 注销后重置用户信息刷新
		UserInfoRefresher.getInstance().reset();

	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void clearSavedAccount(Context context) {
		// apply changes the in-memory prefs at once and writes to disk in the background.
		getPrefs(context).edit().remove(accountInfoKey).apply();
	}

	private static void saveAccountInfo(Context context, JSONObject json) {
		// The whole JSON text is Base64-encoded; restoreAccountInfo reverses this with decode and
		// new String.
		String encoded = Base64Util.encode(json.toString());
		getPrefs(context).edit().putString(accountInfoKey, encoded).apply();
	}

	/**
	 * Stores the token and the user info, which JsonUtils serializes into a nested JSON string;
	 * the two boolean flags are written, but restoreAccountInfo reads back only the user info and
	 * token fields.
	 */
	public static void cacheLoginUser(Context context, String accessToken, LoginUserInfo kugouUserInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("thirdparty", false);
			json.put("is_kugou_token", true);
			json.put("kugou_user_info", JsonUtils.toJson(kugouUserInfo));
			json.put("kugou_token", accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		saveAccountInfo(context, json);
	}

	public static void restoreAccountInfo(Context context) {
		// Nothing saved means a quiet return, leaving LoginSession as it was.
		String encoded = getPrefs(context).getString(accountInfoKey, null);
		if (TextUtils.isEmpty(encoded)) {
			return;
		}
		try {
			byte[] content = Base64Util.decode(encoded);
			String stringNow = new String(content);
			JSONObject json = new JSONObject(stringNow);
			String kugouUserInfo = json.optString("kugou_user_info");
			String kugouToken = json.optString("kugou_token");

			// A missing user info or token counts as no saved login and returns without logging
			// out; only an exception, such as bad Base64 or bad JSON, reaches the logout below.
			if (TextUtils.isEmpty(kugouUserInfo) || TextUtils.isEmpty(kugouToken)) {
				return;
			}

			LoginUserInfo userInfo = JsonUtils.fromJson(kugouUserInfo, LoginUserInfo.class);
			// The session user id comes from the parsed user info, not from a separately stored
			// field.
			LoginSession.setLoginInfo(userInfo.kugou_id, kugouToken, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// 恢复失败时注销
			logout(AppManager.getApplication().getApplicationContext());
		}
	}

	/**
	 * 用已知的accountId和token登录
	 */
	public static void loginByAccountId(Context context, long accountId, String token, String secondToken,
			UserCallback listener) {
		// Without a network, ensureNetwork calls listener.onCancel on this thread and returns
		// false, so no login object is created; the other login methods follow the same pattern.
		if (!ensureNetwork(listener, true)) {
			return;
		}
		new ThirdPartyTokenLogin(context, accountId, token, secondToken).setListener(listener).login();
	}

	/**
	 * 直接用酷狗帐号登录
	 */
	public static void loginByAccount(Context context, String accountName, String md5Psw, String captcha, String captchaToken,
			UserCallback listener) {
		if (!ensureNetwork(listener, true)) {
			return;
		}
		new FxAccountLogin(context, accountName, md5Psw, captcha, captchaToken).setListener(listener).login();
	}

	public static void loginByAccountWithSmsCode(Context context, String accountName, String md5Psw, String captcha, String captchaToken,
			String phone, String smsCode, UserCallback listener) {
		if (!ensureNetwork(listener, true)) {
			return;
		}
		// Same account login, with the phone number and SMS code passed through the longer
		// FxAccountLogin constructor.
		new FxAccountLogin(context, accountName, md5Psw, captcha, captchaToken, phone, smsCode).setListener(listener).login();
	}

	public static void loginByVerifyCode(Context context, String mobile, String verifyCode, UserCallback callback) {
		// Plain phone login is the optional variant with isThirdLogin set to false.
		loginByVerifyCodeOptional(context, mobile, verifyCode, false, callback);
	}

	public static void loginByVerifyCodeOptional(final Context context, String mobile, String verifyCode, boolean isThirdLogin,
			UserCallback callback) {
		if (!ensureNetwork(callback, true)) {
			return;
		}
		new PhoneLogin(context, mobile, verifyCode, isThirdLogin).setListener(callback).login();
	}

	/**
	 * 第三方登录
	 */
	public static void loginByType(Context context, int parIdType, String openid, String accessToken, String nickName,
			boolean isBindMobile, UserCallback listener) {
		if (!ensureNetwork(listener, true)) {
			return;
		}
		new SocialLogin(context, parIdType, openid, accessToken).setListener(listener).login();
	}

	public static void syncThirdPartyProfile(Context context, int partnerId) {
		String nickName = null;
		String headImgUrl = null;
		// Only partner ids 1, 3 and 36 have cached profile keys; any other id leaves both values
		// null and returns at the check below.
		if (partnerId == 1) {
			nickName = (String) PrefsUtils.get(context, "KEY_QQ_NICKNAME", null);
			headImgUrl = (String) PrefsUtils.get(context, "KEY_QQ_HEAD_IMG_URL", null);
		} else if (partnerId == 3) {
			nickName = (String) PrefsUtils.get(context, "KEY_SINA_NICKNAME", null);
			headImgUrl = (String) PrefsUtils.get(context, "KEY_SINA_HEAD_IMG_URL", null);
		} else if (partnerId == 36) {
			nickName = (String) PrefsUtils.get(context, "KEY_WEIXIN_NICKNAME", null);
			headImgUrl = (String) PrefsUtils.get(context, "KEY_WEIXIN_HEAD_IMG_URL", null);
		}

		// Both a nickname and an avatar URL are needed; if either is missing, nothing is
		// downloaded or updated.
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(headImgUrl)) {
			return;
		}

		// 下载图片
		uploadThirdPartyAvatar(context, headImgUrl, nickName);

	}

	private static void uploadThirdPartyAvatar(final Context context, String headImgUrl, final String nickName) {
		HttpUtils2.get(headImgUrl, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				String imgType = null;
				// Only the first Content-Type header counts: the final break ends the loop even
				// when its value is none of the four types, e.g. image/png gives png but
				// image/webp leaves imgType null.
				for (Header header : headers) {
					if ("Content-Type".equalsIgnoreCase(header.getName())) {
						// 获取图片类型
						String value = header.getValue();
						if ("image/jpeg".equalsIgnoreCase(value)) {
							imgType = "jpeg";
							break;
						} else if ("image/gif".equalsIgnoreCase(value)) {
							imgType = "gif";
							break;
						} else if ("image/png".equalsIgnoreCase(value)) {
							imgType = "png";
							break;
						} else if ("image/bmp".equalsIgnoreCase(value)) {
							imgType = "bmp";
							break;
						}
						break;
					}
				}

				// Without a recognized type the downloaded bytes are dropped and no profile update
				// follows.
				if (imgType == null)
					return;

				new ImageUploadProtocol(context).uploadImage("ccuserlogo", imgType, binaryData,
						new ImageUploadProtocol.UploadCallback() {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									// The returned filename becomes a relative avatar path, e.g.
									// abc.png gives /v2/ccuserlogo/abc.png; a response without
									// filename throws JSONException, caught below, and both
									// updates are skipped.
									final String logoUrl = "/v2/ccuserlogo/" + response.getString("filename");
									// 更新头像
									new UpdateProfileRequest(context).sendRequest("", logoUrl, 0, null, null,
											new ResponseCallback<BaseResponse>() {
												@Override
												public void onSuccess(BaseResponse response) {
													requireLogin(context, null);
												}

												// Called from showError when the error code is -1,
												// so network failures get their own log line.
												public void onNetworkError() {
													FxLogger.log("UserHelper", "UpdateUserInfo 3thParty onNetworkError ");
												}

												@Override
												public void showError(int errorCode, String errorMessage) {
													if (errorCode == -1) {
														onNetworkError();
														return;
													}
													FxLogger.log("UserHelper", "UpdateUserInfo 3thParty onFail errorCode="
															+ errorCode + "errorMessage=" + errorMessage);
												}
											});

									// 更新昵称
									new UpdateProfileRequest(context).sendRequest(nickName, "", 0, null, null,
											new ResponseCallback<BaseResponse>() {
												@Override
												public void onSuccess(BaseResponse response) {
													requireLogin(context, null);
												}

												public void onNetworkError() {
													FxLogger.log("UserHelper", "UpdateUserInfo 3thParty onNetworkError ");
												}

												@Override
												public void showError(int errorCode, String errorMessage) {
													if (errorCode == -1) {
														onNetworkError();
														return;
													}
													FxLogger.log("UserHelper", "UpdateUserInfo 3thParty onFail errorCode="
															+ errorCode + "errorMessage=" + errorMessage);
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onError(int errorCode, String errorMessage) {
								FxLogger.log("UserHelper", "CloudPictureUpload onFail:" + errorCode + errorMessage);
							}

							@Override
							public void onNetworkError() {
								FxLogger.log("UserHelper", "CloudPictureUpload onNetworkError ");
							}
						});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				FxLogger.log("UserHelper",
						"Download 3th Party user header image onFailure, statusCode=" + statusCode + "error="
								+ error.getMessage());
			}
		});
	}

	/**
	 * 刷新用户信息
	 */
	public static void requireLogin(Context context, ErrorCallback callback) {
		// While logged in this only triggers UserInfoRefresher and never calls the callback; the
		// callback hears only about the logged-out case, with a fixed message, code and tag.
		if (LoginSession.isLoggedIn()) {
			UserInfoRefresher.getInstance().refresh();
			return;
		}

		if (callback != null)
			callback.onError("未登录", 600099, "E6");
	}

	public interface ErrorCallback {
		public void onError(String errorMessage, int errorCode, String logtag);
	}

	public interface LoginCallback {
		public void onSuccess();

		public void onFailure(final String errorMsg);
	}

	public static void changePassword(final Context context, long userId, String oldPassword, String newPassword,
			final LoginCallback callback) {
		// Wraps the caller's callback so that a successful change first logs out, clearing the
		// session and the saved account, before callback.onSuccess runs; a failure passes the
		// error text on unchanged.
		ModifyPasswordRequest.ModifyPasswordCallback innerCallback = new ModifyPasswordRequest.ModifyPasswordCallback() {
			@Override
			public void onSuccess() {
				logout(context);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null)
					callback.onFailure(error);
			}
		};

		new ModifyPasswordRequest(context).changePassword(userId, oldPassword, newPassword, innerCallback);

	}

	/**
	 * 更新用户的手机绑定状态
	 */
	public static void updateBindMobileStatus(Context context, long userId, String token) {
		new UserBindProtocol(context).getBind(userId, token, new UserBindProtocol.ProfileCallback() {

			@Override
			public void onSuccess(JSONObject json) {
				// optInt gives 0 when bindmobile is absent or unparsable, so only a value of 1
				// sets state 1 and anything else sets 0.
				int isBindMobile = json.optInt("bindmobile");
				if (isBindMobile == 1) {
					// 手机已绑定
					LoginSession.setState(1);
				} else {
					// 手机未绑定
					LoginSession.setState(0);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	/**
	 * 检查网络连接
	 * 
	 * @param runOnCurrentThread
	 *            返回true在当前线程执行
	 */
	private static boolean ensureNetwork(final UserCallback callback, boolean runOnCurrentThread) {
		// Every caller in this class passes true, so onCancel runs synchronously on the caller's
		// thread; false would post it to the main looper through mainHandler. False is returned
		// whether or not a callback is given.
		if (!AppManager.isNetworkAvailable()) {
			if (callback != null) {
				Runnable run = new Runnable() {
					@Override
					public void run() {
						callback.onCancel();
					}
				};
				if (runOnCurrentThread) {
					run.run();
				} else {
					postToMain(run);
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Bound to the main looper when the class loads, so runnables sent through postToMain run on
	 * the UI thread whatever thread posts them.
	 */
	protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static void postToMain(Runnable r) {
		mainHandler.post(r);
	}
}
