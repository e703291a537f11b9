/*
 * Holds one followed user's profile as plain public fields: room, ids, nickname, level icons, fan
 * and follow counts, a live flag and a mutual flag.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 关注实体类
 */
public class FollowInfo implements BaseEntity {

	public int roomId;
	public long followUserId;
	public String nickName;
	public int richLevel;
	public int starLevel;
	public String starIcon;
	public String richIcon;
	public int fansCount;
	public int followCount;
	public int isLive;
	public String userLogo;
	public int isEach;
}
