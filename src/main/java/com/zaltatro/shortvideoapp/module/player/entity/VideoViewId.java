/*
 * Holds one view_id string as a public field.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class VideoViewId implements BaseEntity {
	//视频播放id
	public String view_id;
}
