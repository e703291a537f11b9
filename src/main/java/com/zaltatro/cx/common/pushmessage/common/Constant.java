/*
 * Shared string keys: identifiers for three push platforms, plus the key used when registering a
 * push alias.
 */
package com.zaltatro.cx.common.pushmessage.common;

/**
 * 常量类
 */
public class Constant {

	public static final String PLATFORM_JIGUANG = "platform_jiguang";
	public static final String PLATFORM_XIAOMI  = "platform_xiaomi";
	public static final String PLATFORM_MEIZU   = "platform_meizu";

	// 注册魅族推送别名使用的key
	public final static String MEIZU_PUSH_ALIAS = "MzPushAlias";


}
