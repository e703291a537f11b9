/*
 * Sets up the UmsAgent stats client once per process. It takes the server URL from AppConfig, sets
 * the report interval, installs the crash handler, saves the realtime policy and uses the IMSI as
 * the identifier.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fx.ums.UmsAgent;
import com.zaltatro.fx.ums.device.CommonUtil;

public class UmsStatsInitializer {
	/**
	 * Not volatile or locked; set only after every setup step has run.
	 */
	private static boolean initialized;

	public static void init(Context context) {
		if (initialized) {
			return;
		}

		String serverUrl = AppConfig.getMasUrl();
		UmsAgent.setServerUrl(serverUrl);
		UmsAgent.setReportInterval(1800000L);
		UmsAgent.installCrashHandler(context);
		UmsAgent.saveReportPolicy(context, UmsAgent.POLICY_REALTIME);

		String imsi = CommonUtil.getImsi(context);
		UmsAgent.saveIdentifier(context, imsi);
		// Set last, so if any step above throws, the next call repeats the whole setup.
		initialized = true;
	}

	/**
	 * Re-reads the server URL only; it does not redo the rest of init.
	 */
	public static void refreshServerUrl() {
		UmsAgent.setServerUrl(AppConfig.getMasUrl());
	}
}
