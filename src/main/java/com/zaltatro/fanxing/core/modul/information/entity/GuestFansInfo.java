/*
 * Holds one visitor-facing fan entry: sex, ids, nickname, logo, two levels and a follow flag,
 * matching GuestFollowInfo field for field.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 访客粉丝实体类
 */
public class GuestFansInfo implements BaseEntity {

	public int sex;
	public long kugouId;
	public String nickName;
	public int userId;
	public String userLogo;
	public int richLevel;
	public int starLevel;
	public int isFollow;
}
