/*
 * Immutable result of a successful login: user id, expiry time, nickname and vip flag, all public
 * final fields set once in the constructor.
 */
package com.zaltatro.shortvideo.core.user.entity;

public class UserInfo {

	public final long userId;
	public final long expireTime;
	public final String nickname;
	public final boolean vip;

	public UserInfo(long userId, long expireTime, String nickname, boolean vip) {
		this.userId = userId;
		this.expireTime = expireTime;
		this.nickname = nickname;
		this.vip = vip;
	}
}
