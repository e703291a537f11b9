/*
 * Holds a user's VIP data as public fields: several int settings, a name and description, power
 * and price lists, and a message. It also implements Serializable, so instances can go through
 * Java serialization.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: VipInfo
 * @Description: 用户VIP信息
 */
public class VipInfo implements BaseEntity, Serializable {
	public int overRoomLimit;

	public int richLevelLimit;
	public int mountId;
	public int cloaking;
	public int starNum;
	/**
	 * 名称
	 */
	public String name;

	/**
	 * 信息
	 */
	public String vipInfo;

	/**
	 * 用户的VIP的特权
	 */
	public List<VipPowerItemEntity> vipPower;

	/**
	 * VIP的价格
	 */
	public List<VipPriceItemEntity> vipPrice;

	/**
	 * 提示信息
	 */
	public String msg;
}
