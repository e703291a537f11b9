/*
 * Entry point for runtime monitor reports; the body of report is empty, so a call has no effect.
 */
package com.zaltatro.fanxing.core.monitor;

import java.util.Random;

public class MonitorReporter
{
	private static String TAG = "RuntimeMonitor";
	private static Random random = new Random();

	public static void report(final int type, final int state, final long delay, final Integer fs, final String error)
	{
		// 空实现，不做任何上报
	}

}
