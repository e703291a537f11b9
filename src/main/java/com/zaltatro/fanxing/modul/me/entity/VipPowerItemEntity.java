/*
 * Holds one VIP power entry as a title and its content text.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/** 
 * @ClassName: VipPowerItemEntity 
 * @Description: vip特权
 */
public class VipPowerItemEntity implements BaseEntity {
	
	public String title;
	
	
	/**
	 * 内容
	 */
	public String content;
}
