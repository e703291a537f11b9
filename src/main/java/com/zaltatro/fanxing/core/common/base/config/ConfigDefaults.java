/*
 * Fallback settings source whose lookups ignore the key: the string and int getters return the
 * caller's default, and the one-argument getString passes an empty string as that default.
 */
package com.zaltatro.fanxing.core.common.base.config;

public class ConfigDefaults {
	protected ConfigDefaults() {
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public int getInt(String key, int defaultValue) {
		return defaultValue;
	}

	public String getString(String key, String defaultValue) {
		return defaultValue;
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return false;
	}
}
