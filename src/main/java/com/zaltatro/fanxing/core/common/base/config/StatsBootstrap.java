/*
 * Entry point that passes the context to UmsStatsInitializer.init for stats setup.
 */
package com.zaltatro.fanxing.core.common.base.config;

import android.content.Context;

public class StatsBootstrap {
	public static void init(Context context) {
		UmsStatsInitializer.init(context);
	}
}
