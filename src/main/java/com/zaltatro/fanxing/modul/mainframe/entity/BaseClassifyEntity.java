/*
 * Abstract base that gives classify entities one shared set of live-type constants: string keys
 * for category types and int ids for a few lists. It declares no fields or methods, so subclasses
 * inherit only these constants.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public abstract class BaseClassifyEntity implements BaseEntity {

	/**
	 * 普通直播
	 */
	public static final String LIVE_TYPE_KEY_GENERAL = "general";
	/**
	 * nova
	 */
	public static final String LIVE_TYPE_KEY_NOVA = "nova";
	/**
	 * 会议直播
	 */
	public static final String LIVE_TYPE_KEY_CONFERENCE = "guilds";
	/**
	 * 同城
	 */
	public static final String LIVE_TYPE_KEY_CITYWIDE = "cityWide";
	public static final String LIVE_TYPE_KEY_KUGOULIVE = "kugoulive";
	public static final String LIVE_TYPE_KEY_MOBILEPHONE = "mobilePhone";
	public static final String LIVE_TYPE_KEY_SINGER = "singer";
	/**
	 * 附近
	 */
	public static final String LIVE_TYPE_KEY_NEARBY = "nearby";
	
	/**
	 * The numeric ids stand apart from the string keys, and nothing here maps one to the other.
	 * The ids are not contiguous (3, 8, 19, 20, 21).
	 */
	public static final int LIVE_TYPE_ID_NOVA = 3;
	public static final int LIVE_TYPE_ID_SINGER = 8;
	
	/**
	 * 女神榜
	 */
	public static final int LIVE_TYPE_ID_GODDESS = 20;
	/**
	 * 男神榜
	 */
	public static final int LIVE_TYPE_ID_MENGOD = 21;
	/**
	 * 好声音
	 */
	public static final int LIVE_TYPE_ID_GOODVOICE = 19;
}
