/*
 * Carries one description string from a user verification result, read and written through a
 * getter and setter.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class VerifyUserResult implements BaseEntity{
	private String codeDesc;

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}
}
