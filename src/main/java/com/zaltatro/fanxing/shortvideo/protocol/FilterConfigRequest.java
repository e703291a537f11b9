/*
 * Fetches the video filter configuration with a parameterless GET and caches the raw response text
 * in preferences under KEY_SV_RECORD_FILTERS for later reads.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

public class FilterConfigRequest extends HttpProtocol{

	public FilterConfigRequest(Context context){
		super(context);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		// Reports the videoFilters endpoint key instead of the parent's default.
		return FxEndpointKeys.videoFilters;
	}


	public void requestFilters() {
		setNeedBaseUrl(false);
		super.requestGet("http://short-video.example/mfx-shortvideo/conf/video/filters", null, new ResponseCallback() {
			@Override
			public void onSuccess(String data) {
				// An empty or null body is not stored, so a previously cached value is kept; the
				// fail and network-error callbacks also leave it untouched.
				if(!TextUtils.isEmpty(data)){
					PrefsUtils.put(AppManager.getApplication(), "KEY_SV_RECORD_FILTERS", data);
				}
			}

			@Override
			public void onFail(Integer statusCode, String message) {

			}

			@Override
			public void onNetworkError() {

			}
		});
	}
}
