/*
 * Wraps an optional engine object created from the app context and hands it the device id once at
 * construction. Queries, reports and byte transforms are then forwarded to it. If construction
 * throws, engine stays null, and each engine-backed method returns null or false or does nothing;
 * getDeviceId still works.
 */
package com.zaltatro.datacollect.bi.senter;

import com.zaltatro.common.player.kugouplayer.j;
import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.datacollect.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class EngineWrapper {
	j engine;
	private final String deviceId;

	EngineWrapper() {
		deviceId = DeviceUtil.getDeviceId();
		try {
			engine = new j(AppContext.getContext());
		} catch (Exception e) {
			e.printStackTrace();
			engine = null;
		}
		if (engine != null) {
			// Runs only once, right after the engine is created, so later calls see the device id
			// already set.
			engine.l(deviceId);
		}
	}

	/**
	 * Builds a request such as {"appends":["42"]} for p = 42, with p written as a string; if
	 * building fails, req stays null and null is passed on.
	 */
	String queryAppends(long p) {
		String req = null;
		try {
			JSONArray parr = new JSONArray();

			parr.put(String.valueOf(p));
			JSONObject json = new JSONObject().put("appends", parr);
			req = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (engine != null) {
			return engine.m(req);
		} else {
			return null;
		}
	}

	void sendReport(String report) {
		if (engine != null) {
			engine.n(report);
		}
	}

	byte[] encryptBytes(byte[] data) {
		if (engine != null) {
			return engine.o(data);
		} else {
			return null;
		}
	}

	/**
	 * Each engine call here and in getInfo passes null as its argument.
	 */
	boolean isAvailable() {
		if (engine != null) {
			return engine.p(null);
		} else {
			return false;
		}
	}

	EngineInfo getInfo() {
		if (engine != null) {
			EngineInfo info = new EngineInfo();
			info.token = engine.q(null);
			info.updateTime = engine.r(null);
			info.createTime = engine.s(null);
			return info;
		} else {
			return null;
		}
	}

	String getDeviceId() {
		return deviceId;
	}

	static class EngineInfo {
		public long createTime;
		public long updateTime;
		public String token;
	}
}
