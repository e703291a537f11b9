/*
 * Pairs a request code with an optional Intent so an activity result travels as one object, and
 * declares four fixed integer result codes.
 */
package com.zaltatro.fanxing.modul.me.entity;

import android.content.Intent;

/**
 * @ClassName: LaunchRequest
 * @Description: activity返回消息包装
 */
public class LaunchRequest {

	public int requestCode;
	public Intent data;
	
	public LaunchRequest(int requestCode, Intent data) {
		this.requestCode = requestCode;
		this.data = data;
	}
	
	public static final int RESULT_CODE_28 = 28;
	public static final int RESULT_CODE_30 = 30;
	public static final int RESULT_CODE_35 = 35;
	public static final int RESULT_CODE_38 = 38;


}
