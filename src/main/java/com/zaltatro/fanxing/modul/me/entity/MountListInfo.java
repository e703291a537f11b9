/*
 * Carries one mount's listing data in public fields: three images, price per month, id, name,
 * rich-level limit, swfUrl, status, free days, speed percent and icon.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * @ClassName: MountListInfo
 * @Description: 用户座驾列表信息
 */
public class MountListInfo implements BaseEntity {

	public String consumeImage;
	public String shopImage;
	public String roomImage;
	public int pricePerMonth;
	public int mountId;
	public String mountName;
	public int richLevelLimit;
	public String swfUrl;
	/**
	 * 座驾状态
	 */
	public int status;
	public int freeDays;
	public int richSpeedPercent;
	public String icon;
	
	public MountListInfo() {

	}
}
