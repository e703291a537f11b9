/*
 * Singleton wrapper for string values in the private "push_setting" SharedPreferences file. Each
 * call looks up the file through the Context it is given, so no Context is stored.
 */
package com.zaltatro.cx.common.pushmessage.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPrefs {
	private static final String PREFERENCES_NAME = "push_setting";
	private volatile static CommonPrefs sInstance = null;

	private CommonPrefs() {
	}

	/**
	 * Takes the class lock on every call, not only on first creation.
	 */
	public static CommonPrefs getInstance() {
		synchronized (CommonPrefs.class) {
			if (sInstance == null) {
				synchronized (CommonPrefs.class) {
					if (sInstance == null) {
						sInstance = new CommonPrefs();
					}
				}
			}
			return sInstance;
		}
	}

	public String getString(Context context, String key, String defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	public void putString(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the caller until the write finishes; its boolean
		// result is ignored.
		editor.commit();
	}
}
