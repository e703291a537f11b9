/*
 * Holds whether a nickname exists plus a list of recommended alternatives.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class verifyNicknameInfo implements BaseEntity {
	public int isExist;
	public List<String> recommendationList;
}
