/*
 * Holds the input for one of three login modes. Each constructor fills only its own fields and
 * sets exactly one of isPassword, isThirdparty or isMobile to true. Fields a constructor does not
 * touch keep Java defaults: null, 0 or false.
 */
package com.zaltatro.shortvideo.core.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class UserData implements BaseEntity {

	/* 登陆时会用到的参数 */
	private String account;
	private String password;
	/* 提交到server端的参数 */
	private int partnerid;
	private String openid;
	private String accesstoken;
	private String unionid;
	private long kugouUserId;
	private String kugouToken;
	/**
	 * 标示是密码登陆
	 */
	private boolean isPassword;
	/**
	 * 标示是第三方登陆
	 */
	private boolean isThirdparty;
	/**
	 * 标示是手机登陆
	 */
	private boolean isMobile;



	/**
	 * Password mode: partnerid is 0, and the openid, token and id fields stay null or 0.
	 */
	public UserData(String account, String password) {
		this.account = account;
		this.password = password;

		this.isPassword = true;
		this.isThirdparty = false;
		this.isMobile = false;
	}

	/**
	 * Third-party mode: account and password stay null.
	 */
	public UserData(int partnerid, String openid, String accesstoken, String unionid) {
		this.partnerid = partnerid;
		this.openid = openid;
		this.accesstoken = accesstoken;
		this.unionid = unionid;

		this.isPassword = false;
		this.isThirdparty = true;
		this.isMobile = false;
	}

	/**
	 * This mode also carries account and password, yet isPassword is false. Branch on the three
	 * flags, not on whether getAccount returns null.
	 */
	public UserData(long kugouUserId, String kugouToken,String account, String password) {
		this.kugouUserId = kugouUserId;
		this.kugouToken = kugouToken;
		this.account = account;
		this.password = password;

		this.isPassword = false;
		this.isThirdparty = false;
		this.isMobile = true;
	}

	/**
	 * 密码登陆时传递。可能是手机号，也可能是酷狗号等
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 密码登陆时传递。
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 第三方登陆标识符
	 */
	public boolean isThirdparty() {
		return isThirdparty;
	}

	public int getPartnerid() {
		return partnerid;
	}

	public String getOpenid() {
		return openid;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public String getUnionid() {
		return unionid;
	}

	public long getKugouUserId() {
		return kugouUserId;
	}

	public String getKugouToken() {
		return kugouToken;
	}

	/**
	 * 密码登陆标识符
	 */
	public boolean isPassword() {
		return isPassword;
	}

	/**
	 * 标示手机登录。
	 */
	public boolean isMobile() {
		return isMobile;
	}
}
