/*
 * Holds a status, a message, a childrenid, a current page and a single SVComment.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class SVCommentDetailResult implements BaseEntity {
	public int status;
	public String childrenid;
	public SVComment oneComment;
	public int current_page;
	public String msg;
}
