/*
 * Asks the version service whether a newer build exists, passing the delegate channel id, and can
 * show a loading dialog and result toasts. Every callback path dismisses the dialog first. An
 * empty or "{}" response, or a version not above the installed one, counts as up to date. A newer
 * version is packed into an AppUpdate and reported to RedDotManager, and parse errors are routed
 * to onFail.
 */
package com.zaltatro.fanxing.modul.me.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.update.AppUpdate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.fanxing.core.protocol.upgrade.VersionUpgradeProtocol;
import com.zaltatro.fanxing.reddot.RedDotManager;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.json.JSONObject;

public class UpdateHelper {

	/**
	 * Silent check with no dialog, no toasts and needBroadcast false.
	 */
	public static void checkUpdate(final Context context) {
		checkUpdate(context, false, false, false);
	}

	/**
	 * Same as the full form with needBroadcast set to true.
	 */
	public static void checkUpdate(final Context context, boolean needLoading, final boolean needToast) {
		checkUpdate(context, needLoading, needToast, true);
	}

	public static void checkUpdate(final Context context, boolean needLoading, final boolean needToast, final boolean needBroadcast) {
	    // Shown before the request so it is visible while waiting. It is null when needLoading is
	    // false, hence the null checks in each callback.
	    final Dialog loadingDialog = needLoading ? DialogUtils.showMessage(context, "正在检查更新...") : null;
		FxLogger.log("UpdateHelper", "checkUpdate");
		VersionUpgradeProtocol protocol = new VersionUpgradeProtocol(context);
		int channelId = AppManager.getDelegateChannelId();
		protocol.checkUpgrade(channelId, new HttpProtocol.ResponseCallback() {
			@Override
			public void onSuccess(String strSuccess) {
				FxLogger.log("UpdateHelper", "checkUpdate data="+strSuccess);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
                if (TextUtils.isEmpty(strSuccess) || "{}".equals(strSuccess)) {
                    if (needToast) {
    					ToastUtils2.showWithGravity(context, "当前已是最新版本", 17);
                    }
                    return;
                }
				try {
					JSONObject obj = new JSONObject(strSuccess);
					// getInt and getString throw if a key is missing or has the wrong type, and
					// the catch below turns that into onFail.
					int newVersion = obj.getInt("newVersion");
					int forceUpdate = obj.getInt("forceUpdate");
					String downUrl = obj.getString("setupFile");
					String mMsg = obj.getString("description");
					int mCurVersion = RequestSigner.getVersionCode();
                    // For example, newVersion 121 against an installed 120 continues, while 120 or
                    // lower stops here.
                    if (newVersion <= mCurVersion) {
                    	if (needToast) {
    						ToastUtils2.showWithGravity(context, "当前已是最新版本", 17);
    					}
    					return;
    				}
    				AppUpdate appUpdate = new AppUpdate();
					appUpdate.newVersion = newVersion;
					appUpdate.forceUpdate = forceUpdate;
					appUpdate.setupFile = downUrl;
					appUpdate.description = mMsg;
                    RedDotManager.getInstance().onVersionUpdate(AppManager.getVersionCode(), newVersion);
				} catch (Exception e) {
					e.printStackTrace();
					// Calls this callback's own onFail with nulls, so a parse error shows the same
					// timeout toast as a server failure when needToast is set.
					onFail(null, null);
				}
			}
			@Override
			public void onNetworkError() {
				FxLogger.log("UpdateHelper", "checkUpdate onNetworkError=");
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (needToast) {
					ToastUtils2.show(context, "检查更新失败，请检查你当前的网络");
				}
			}
			@Override
			public void onFail(Integer error, String errorMsg) {
				FxLogger.log("UpdateHelper", "onFail error="+error);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (needToast) {
				    ToastUtils2.show(context, "检查更新超时");
				}
			}
		});
	}
}
