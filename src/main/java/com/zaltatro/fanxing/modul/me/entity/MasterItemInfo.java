/*
 * Data holder with public fields for one entry: names, room and user ids, viewer count, image
 * paths, status and level flags.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class MasterItemInfo implements BaseEntity {

	public String songName;
	public String nickName;
	public int roomId;
	public int viewerNum;
	public String photoPath;
	public String imgPath;
	public int userId;
	/**
	 * 主播状态
	 */
	public int status;
	public int isHasSubscribe;
	public int starLevel;
	public int isHifi;
	public MasterItemInfo() {

	}

}
