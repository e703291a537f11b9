/*
 * Carries an authentication result code, message and token. The constants are the result codes
 * that callers compare getAuthenResult() against: 1 to 4 for success and the failure kinds, and
 * negative values for the never-authenticated and in-progress states.
 */
package com.zaltatro.fanxing.modul.mainframe.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 播放状态
 * 
 */
public class PlayStatusEntity implements BaseEntity {

	public static final int AUNTH_SUCCESS = 1;
	public static final int FACE_AUNTH_FAILED = 2;
	public static final int PEOPLE_AUNTH_FAILED = 3;
	public static final int REAL_AUNTH_FAILED = 4;

	/**
	 * 从未认证
	 */
	public static final int NEVER_AUNTH = -2;

	/**
	 * 人像对比中
	 */
	public static final int FACE_AUNTHING = -1;

	/**
	 * 实名认证审核中
	 */
	public static final int PEOPLE_AUNTHING = -3;
	
	/**
	 * 认证结果
	 */
	private int authenResult;
	/**
	 * The message and token have no defaults and stay null until set.
	 */
	private String authenMsg;
	private String authenToken;

	public int getAuthenResult() {
		return authenResult;
	}

	public void setAuthenResult(int authenResult) {
		this.authenResult = authenResult;
	}

	public String getAuthenMsg() {
		return authenMsg;
	}

	public void setAuthenMsg(String authenMsg) {
		this.authenMsg = authenMsg;
	}

	public String getAuthenToken() {
		return authenToken;
	}

	public void setAuthenToken(String authenToken) {
		this.authenToken = authenToken;
	}

}
