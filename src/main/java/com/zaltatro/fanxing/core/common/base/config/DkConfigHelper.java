/*
 * Keeps a second JSON configuration that is read-only here and loaded lazily from a Base64 value
 * under dk_app_config_data in its own preferences file. The getters call ensureLoaded and then
 * read under the class lock, which applyConfig also holds while it swaps in a new object.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DkConfigHelper {
	private static JSONObject config;

	/**
	 * A missing or corrupt cache, or a null context, leaves an empty object, so the getters never
	 * see null.
	 */
	private static void loadCache(Context context) {
		if (context != null) {
			SharedPreferences prefs = getAppPreferences(context);
			String encoded = prefs.getString("dk_app_config_data", null);
			if (!TextUtils.isEmpty(encoded)) {
				try {
					applyConfig(new String(Base64Util.decode(encoded)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		synchronized (DkConfigHelper.class) {
			if (config == null) {
				config = new JSONObject();
			}
		}
	}

	private static SharedPreferences getAppPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(
				"dk_app_base_config", Context.MODE_PRIVATE);
	}

	private static volatile boolean requesting;

	private static int failCount;

	/**
	 * Invalid JSON keeps the current config. A valid one replaces it and clears the socket session
	 * cache inside the lock.
	 */
	private static void applyConfig(String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}

		try {
			synchronized (DkConfigHelper.class) {
				config = new JSONObject(data);
				SocketSessionCache.clear();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void ensureLoaded() {
		if (config == null) {
			loadCache(AppManager.getApplication());
		}
	}

	/**
	 * A missing key, or a value that cannot be converted, yields defaultValue.
	 */
	public static String getString(String key, String defaultValue) {
		ensureLoaded();
		synchronized (DkConfigHelper.class) {
			return config.optString(key, defaultValue);
		}
	}

	public static int getInt(String key, int defaultValue) {
		ensureLoaded();
		synchronized (DkConfigHelper.class) {
			return config.optInt(key, defaultValue);
		}
	}

	public static long getLong(String key, long defaultValue) {
		ensureLoaded();
		synchronized (DkConfigHelper.class) {
			return config.optLong(key, defaultValue);
		}
	}

	public static class DkEmptyEvent {

	}
}
