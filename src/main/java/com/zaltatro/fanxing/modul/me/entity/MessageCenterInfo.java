/*
 * Wraps a list of message models in a public field, which the getter returns unchanged.
 */
package com.zaltatro.fanxing.modul.me.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class MessageCenterInfo implements BaseEntity {

	public List<MessageContentModel> data;

	public List<MessageContentModel> getMsgContent() {
		return data;
	}

	
}
