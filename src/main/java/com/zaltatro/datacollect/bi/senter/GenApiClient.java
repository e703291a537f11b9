/*
 * Requests data for an id from a fixed HTTP endpoint using signed query parameters, and parses the
 * JSON reply into a GenResponse. Failures are not thrown; they show up as a response whose
 * isSuccess is false.
 */
package com.zaltatro.datacollect.bi.senter;

import android.text.TextUtils;

import com.zaltatro.datacollect.util.HttpUtil;
import com.zaltatro.apmlib.common.SignUtils;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GenApiClient {
	private static final String gen = "http://gen.example/v2/gen";
	private static final String KEY = "YOUR_SIGN_KEY";
	private static final String APP_ID = "YOUR_APP_ID";

	public static class GenResponse {
		public int status;
		public int errorCode;
		public String data;

		/**
		 * Success only when status equals 1; data is read only in that case.
		 */
		public boolean isSuccess() {
			return status == 1;
		}
	}

	public GenResponse fetchGen(String kqid) {
		GenResponse response = new GenResponse();
		// A null or empty id skips the request and returns defaults: status 0, errorCode 0, data
		// null.
		if (!TextUtils.isEmpty(kqid)) {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("s", kqid);
			// The signing timestamp is in seconds, not milliseconds.
			Hashtable<String, Object> url = SignUtils.addSignedParams(params, APP_ID, KEY, System.currentTimeMillis() / 1000, true);
			String result = HttpUtil.getData(gen, url, null);
			JSONObject json = null;
			try {
				// Invalid JSON or a missing field is logged and leaves the fields read so far, so
				// status may be set while errorCode is still 0.
				json = new JSONObject(result);
				response.status = json.getInt("status");
				response.errorCode = json.getInt("errcode");
				if (response.isSuccess()) {
					response.data = json.getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}
