/*
 * A single shared entry point that forwards start, end, request, view-loading, tag and flag events
 * for an ApmDataEnum to ApmStatisticsProxy. Every method returns at once while ApmConfig is not
 * initialized, so events sent before initialization are dropped, not queued. A time of -2 is
 * replaced with SystemClock.elapsedRealtime(), milliseconds since boot, and other values are
 * passed on unchanged.
 */
package com.zaltatro.apmlib.apm;

import android.os.SystemClock;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.ipc.ApmStatisticsProxy;

/**-------------------------------**
 * 数据收集入口，未初始化时忽略调用；时间传-2时取当前时间
 **-------------------------------**/
public class ApmRecorder {

	private static volatile ApmRecorder instance;
	private static Object LOCK = new Object();
	private ApmRecorder() {
	}

	/**
	 * Double-checked locking. The volatile field makes the built instance visible to other
	 * threads, and the second null check stops two threads that both saw null from each creating
	 * one.
	 */
	public static ApmRecorder getInstance() {
		if (null == instance) {
			synchronized (LOCK) {
				if (null == instance) {
					instance = new ApmRecorder();
				}
			}
		}
		return instance;
	}

	public void recordStart(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		// -2 means "now". Any other value, including -1 or 0, is forwarded as given.
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		ApmStatisticsProxy.onStart(type, time);
	}

	public void recordEnd(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		ApmStatisticsProxy.onEnd(type, time);
	}

	public void recordRequest(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		ApmStatisticsProxy.onStartRequest(type, time);
	}

	public void recordResponse(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		ApmStatisticsProxy.onEndRequest(type, time);
	}

	public void recordStartLoadViews(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		ApmStatisticsProxy.onStartLoadViews(type, time);
	}

	public void recordEndLoadViews(ApmDataEnum type, long time) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		time = (-2 == time ? SystemClock.elapsedRealtime() : time);
		// The end of view loading goes to onEndLoadViewsFromLoad, not to a plain end-load method.
		ApmStatisticsProxy.onEndLoadViewsFromLoad(type, time);
	}

	/**
	 * Records a name and tag pair with no timestamp, so the -2 rule does not apply.
	 */
	public void recordTag(ApmDataEnum type, String name, String tag) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		ApmStatisticsProxy.recordPair(type, name, tag);
	}

	public void recordSuccess(ApmDataEnum type, boolean flag) {
		if (!ApmConfig.isInitialized()) {
			return;
		}
		ApmStatisticsProxy.recordFlag(type, flag);
	}

}
