/*
 * Keeps one application Context in a static field for code anywhere to read; getContext returns
 * null until setContext is called.
 */
package com.zaltatro.datacollect.util;

import android.content.Context;

/**
 * app上下文工具类。<br/>
 * 
 *
 */
public class AppContext {
	/**
	 * 是否为调试模式
	 * 
	 * @return 当前是否为调试模式
	 */
	public static boolean isDebugMode() {
		// Always false; nothing feeds this value.
		return false;
	}
	
	static Context context;
	
	/**
	 * 应用上下文
	 * 
	 * @param context
	 */
	public static void setContext(Context context) {
		AppContext.context = context;
	}
	
	public static Context getContext() {
		return context;
	}
}
