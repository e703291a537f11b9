/*
 * Activity that the WeChat SDK opens to deliver results, handled by onResp, for this app's
 * authorization and share requests. onCreate and onNewIntent hand the incoming intent to IWXAPI,
 * which calls back into onReq or onResp. For authorization, a success code runs a chain of two
 * HTTP requests: fetchAccessToken, then fetchUserInfo, then onAuthSuccess. Cancel, errors and
 * every failed step end in a ShareTask event, and each of these paths finishes the activity. For
 * shares, the static shareScene, set earlier through setShareScene, picks the share mode in the
 * ShareEvent posted on EventBus, followed by a ShareCompleteEvent.
 */
package com.zaltatro.coolchild.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.analytics.AnalyticsManager;
import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.sharetask.ShareTask;
import com.zaltatro.shortvideoapp.module.player.event.ShareCompleteEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; onNewIntent checks for null before using it.
	 */
	private IWXAPI wxApi;
	/**
	 * Static so that setShareScene can set it before this activity exists; it keeps its value
	 * until it is set again.
	 */
	private static int shareScene;// 为 0 时分享类型为 3，否则为 4

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent jumpIntent = getIntent();
		int command = jumpIntent.getIntExtra("_wxapi_command_type", 1);
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID");
		// Dispatches the SDK payload in the intent to onReq or onResp on this activity.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent calls return the newest intent rather than the one that created
		// the activity.
		setIntent(intent);
		if (wxApi != null) {
			wxApi.handleIntent(intent, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsManager.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.onStart(this);
	}

	/**
	 * 处理发送的请求
	 */
	@Override
	public void onReq(BaseReq req) {
		@SuppressWarnings("unused")
		int type = req.getType();
	}

	/**
	 * 处理返回的响应
	 */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 1) {// 授权返回
			// 处理授权返回的结果
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {// 授权成功
				// The authorization code is exchanged for a token. The activity stays open until
				// the asynchronous request chain reaches onAuthSuccess or onAuthFailed, and each
				// of those calls finish.
				fetchAccessToken(((SendAuth.Resp) resp).code);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 用户取消授权
				onAuthCancelled();
			} else {// 授权失败（包括其它错误）
				onAuthFailed(null);
			}

		} else {
			// 处理分享请求返回
			int shareMode = shareScene == 0 ? 3 : 4;
			if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtils2.show(this, R.string.po);
				EventBus.getDefault().post(new ShareEvent(2));
			} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				ToastUtils2.show(this, R.string.pr);
				EventBus.getDefault().post(new ShareEvent(0, shareMode, null));
			} else {
				ToastUtils2.show(this, R.string.pq);
				EventBus.getDefault().post(new ShareEvent(1));
			}
			// Posted after the outcome-specific ShareEvent on each of the three share branches, so
			// listeners see the result first.
			EventBus.getDefault().post(new ShareCompleteEvent());
			// Only the share path finishes here; the authorization paths finish inside their own
			// callbacks.
			this.finish();
		}

	}

	/**
	 * 授权失败
	 */
	private void onAuthFailed(String msg) {
		// Every caller shown passes null for msg.
		ShareTask.postEvent(36, msg);
		WXEntryActivity.this.finish();
	}

	/**
	 * 用户关闭授权
	 */
	private void onAuthCancelled() {
		ShareTask.postEvent(36);
		WXEntryActivity.this.finish();
	}

	/**
	 * 授权成功
	 */
	private void onAuthSuccess(String accessToken, String openId, String unionId) {
		// Arguments go out in the order openId, accessToken, unionId, which differs from this
		// method's parameter order.
		ShareTask.postEvent(36, openId, accessToken, unionId);
		WXEntryActivity.this.finish();
	}

	/**
	 * 获取access token
	 */
	private void fetchAccessToken(String code) {
		// Authorization-code exchange; the JSON reply must carry access_token and openid, or
		// getString throws and the catch reports failure.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";
		HttpUtils2.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String result) {
				// A 204 No Content reply has no body to parse, so it counts as a failure.
				if (statusCode != 204) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						String access_token = jsonObj.getString("access_token");
						String openid = jsonObj.getString("openid");
						fetchUserInfo(access_token, openid);
					} catch (JSONException e) {
						e.printStackTrace();
						onAuthFailed(null);
					}
				} else {
					onAuthFailed(null);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				FxLogger.error("--->获取 access token失败:" + responseString);
				onAuthFailed(null);
			}
		});

	}

	/**
	 * 获取用户信息
	 */
	private void fetchUserInfo(final String accessToken, final String openId) {
		// Requests the profile using the token and openid returned by fetchAccessToken.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
		HttpUtils2.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String result) {
				if (statusCode != 204) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String nickName = jsonObject.getString("nickname");
						jsonObject.optInt("sex");
						String headImgUrl = jsonObject.optString("headimgurl");
						// Nickname and avatar URL are stored before unionid is read. If unionid is
						// missing, the catch blanks both keys, so a failed authorization leaves no
						// profile behind.
						PrefsUtils.put(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", nickName);
						PrefsUtils.put(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", headImgUrl);
						String unionId = jsonObject.getString("unionid");
						onAuthSuccess(accessToken, openId, unionId);
					} catch (JSONException e) {
						PrefsUtils.put(WXEntryActivity.this, "KEY_WEIXIN_NICKNAME", "");
						PrefsUtils.put(WXEntryActivity.this, "KEY_WEIXIN_HEAD_IMG_URL", "");
						e.printStackTrace();
						onAuthFailed(null);
					}
				} else {
					onAuthFailed(null);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				onAuthFailed(null);
			}
		});
	}

	/**
	 * Call this before starting a share. Example: setShareScene(1), then a successful reply posts
	 * ShareEvent(0, 4, null); scene 0 would give mode 3.
	 */
	public static void setShareScene(int scene) {
		shareScene = scene;
	}
}
