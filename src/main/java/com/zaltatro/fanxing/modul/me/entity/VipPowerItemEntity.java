package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/** 
 * @ClassName: VipPowerItemEntity 
 * @Description: vip特权
 */
public class VipPowerItemEntity implements ListenerCallback {
	
	public String title;
	
	
	/**
	 * 内容
	 */
	public String content;
}
