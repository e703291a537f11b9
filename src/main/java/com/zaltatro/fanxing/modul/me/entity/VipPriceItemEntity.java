package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/** 
 * @ClassName: VipPriceItemEntity 
 * @Description: vip的价格信息
 */
public class VipPriceItemEntity implements BaseEntity {

	/**
	 * 多少月
	 */
	public int month;
	
	/**
	 * 价格
	 */
	public int price;
	
	/**
	 * 折扣
	 */
	public float discont;
}
