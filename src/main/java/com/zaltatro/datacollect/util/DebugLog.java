/*
 * Passes debug and error messages to Android's Log only while the static enabled flag is set; with
 * it false, its default, every call returns at once.
 */
package com.zaltatro.datacollect.util;

import android.util.Log;

/**
 * 调试日志控制类。<br/>
 * 
 *
 */
public class DebugLog {
	
	/**
	 * 是否输出调试日志
	 */
	public static boolean enabled;

	public static void debug(String tag, String msg) {
		if(!enabled){
			return;
		}
		Log.d(tag, msg);
	}
	
	public static void error(String tag, String msg) {
		if(!enabled){
			return;
		}
		Log.e(tag, msg);
	}
	
	public static void reportError(String tag, String msg) {
		if(!enabled){
			return;
		}
		Log.e(tag, msg);
	}
	
	public static boolean isEnabled(){
		return enabled;
	}

}
