/*
 * Holds one visitor-facing follow entry with the same eight fields, by name and type, as
 * GuestFansInfo.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 访客关注实体类
 */
public class GuestFollowInfo implements BaseEntity {

	public int sex;
	public long kugouId;
	public String nickName;
	public int userId;
	public String userLogo;
	public int richLevel;
	public int starLevel;
	public int isFollow;
}
