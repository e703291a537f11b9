/*
 * Asks the server whether a patch exists for a given patch id, platform and app version. The
 * constructor builds the check URL into a static field, so it must run before checkUpgrade, and
 * each new instance overwrites the URL for all instances. checkUpgrade signs the parameters, sends
 * them as an HTTP GET, and returns a HotFixInfo that the success handler fills from the response's
 * data object.
 */
package com.zaltatro.fanxing.core.hotfix.check;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.core.common.http.HttpUtils2;
import com.zaltatro.fanxing.core.hotfix.entity.HotFixInfo;
import com.zaltatro.fanxing.core.protocol.RequestSigner;
import com.zaltatro.fanxing.core.protocol.ServerUrls;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchUpgradeChecker {

	private static String checkUrl;
	
	public PatchUpgradeChecker() {
		String mfxHost = ServerUrls.getMoHost();
		// Normalises the host to end in mfx: "h" and "h/" both become "h/mfx", while "h/mfx" is
		// kept as it is.
		if (!mfxHost.endsWith("mfx")) {
			if (mfxHost.endsWith("/")) {
				mfxHost = mfxHost + "mfx";
			} else {
				mfxHost = mfxHost + "/" + "mfx";
			}
		}
		checkUrl = mfxHost + "/cdn/version/patch_upgrade_check";
	}

	public HotFixInfo checkUpgrade(final int patchId, int platform, int appVersion, String osVersion,String device) {
		Log.d("hotfix", "osVersion=" + osVersion + "device =+" + device);
		final JSONObject param = new JSONObject();
		try {
			param.put("PatchId", patchId);
			param.put("platform", platform);
			param.put("appVersion", appVersion);
			// The sign is computed over the JSON before the sign key is added, so it covers only
			// PatchId, platform and appVersion.
			param.put("sign", RequestSigner.sign(false, param.toString()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.d("hotfix", "param = " + param.toString());

		RequestParams params = new RequestParams();
		Iterator<String> keys = param.keys();
		while(keys.hasNext()){
			String key = keys.next();
			// Each value is URL-encoded before being handed to RequestParams.
			params.put(key, URLEncoder.encode(param.optString(key)));
		}

		final HotFixInfo info = new HotFixInfo();

		HttpUtils2.get(null, checkUrl, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (statusCode == 200) {
					Log.d("hotfix", "response =" + response);
					try {
						JSONObject obj = new JSONObject(response);
						String dataString = obj.optString("data");
						// The data field is itself a JSON string, so it is parsed a second time.
						obj = new JSONObject(dataString);
						
						String ver_id = obj.optString("patchId");
						String downloadUrl = obj.optString("downloadUrl");
						String patchLevel = obj.optString("patchLevel");
						String fileHash = obj.optString("fileHash");
						String appversion = obj.optString("appversion");
						// If patchId, downloadUrl or patchLevel is missing, the info keeps its
						// defaults of 0 and null; appversion is optional and is only set when
						// present.
						if(!(TextUtils.isEmpty(ver_id) || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(patchLevel))){
							info.setPatchId(Integer.valueOf(ver_id));
							info.setDownLoadUrl(downloadUrl);
							info.setPatchLevel(Integer.valueOf(patchLevel));
							info.setFileHash(fileHash);
							if (!TextUtils.isEmpty(appversion)) {
								info.setAppversion(Integer.valueOf(appversion));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d("hotfix", "request failed " + statusCode + ":" + responseString);
			}
		});
		return info;
	}
}
