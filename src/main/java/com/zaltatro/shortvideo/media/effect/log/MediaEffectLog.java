/*
 * Static logging facade: each level method forwards tag and message to one shared IMediaEffectLog
 * set through registerLogger, and silently drops the call while none is registered.
 */
package com.zaltatro.shortvideo.media.effect.log;

/**
 * @brief   日志类
 *
 */
public class MediaEffectLog {
	public static boolean isDebug = true;
	private static IMediaEffectLog mLogger = null;
	
	/** 
	 * @brief   设置日志接口
	 *
	 * @param logger   [I]in参数，日志接口
	 *
	 */
	public static void registerLogger(Object logger) {
		// The cast throws ClassCastException for any other type, and passing null turns logging
		// off again.
		mLogger = (IMediaEffectLog) logger;
	}
	
	public static void e(String tag, String msg) {
		if (mLogger != null) {
			mLogger.e(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (mLogger != null) {
			mLogger.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (mLogger != null) {
			mLogger.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (mLogger != null) {
			mLogger.w(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (mLogger != null) {
			mLogger.v(tag, msg);
		}
	}
}
