/*
 * Plain serializable holder for one singer's id, name, intro, avatar and fan count, with the
 * strings defaulting to empty.
 */
package com.zaltatro.fanxing.modul.mobilelive.singer;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.io.Serializable;

public class SingerInfoEntity implements BaseEntity, Serializable {
	public long singerId;
	public String singerName = "";
	public String intro = "";
	public String avatar = "";
	public int fansCount = 0;
}
