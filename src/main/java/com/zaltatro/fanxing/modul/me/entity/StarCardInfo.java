/*
 * Groups card purchase data: a per-unit price, lists of VIP power and price entries, a list of
 * card items, and a rule text.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class StarCardInfo implements BaseEntity {
	/**
	 * 价格
	 */
	public int perPrice;
	/**
	 * 会员特权信息
	 */
	public List<VipPowerItemEntity> vipPower;
	/**
	 * 会员价格信息
	 */
	public List<VipPriceItemEntity> vipPrice;
	/**
	 * 卡片信息
	 */
	public List<cardInfoItemEntity> cardInfo;
	/**
	 * 规则
	 */
	public String cardRule;


	public StarCardInfo() {

	}

	/**
	 * Nested entity for one card item, given by cost, num, name and tplId.
	 */
	public static class cardInfoItemEntity implements BaseEntity{
		/**
		 * 需要花费的资金
		 */
		public int cost;
		public int num;
		/**
		 * 卡片名称
		 */
		public String name;
		public int tplId;
	}
}
