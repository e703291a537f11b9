/*
 * Holds one message: its id, user and from-user ids, the time added, text content, nickname and
 * logo, with no logic.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 消息实体类
 */
public class MessageInfo implements BaseEntity {

	public long messageId;
	public long userId;
	public long kugouId;
	public String nickName;
	public long fromUserId;
	public long fromKugouId;
	public long addTime;
	public String content;
	public String userLogo;

}
