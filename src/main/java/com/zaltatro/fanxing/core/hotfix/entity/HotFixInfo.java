/*
 * Holds one patch-check result: patch id, file hash, download URL, app version and patch level, as
 * filled from the server's data object.
 */
package com.zaltatro.fanxing.core.hotfix.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class HotFixInfo implements BaseEntity{
	/**
	 * In the upgrade checker, a response lacking patchId, downloadUrl or patchLevel leaves every
	 * field here at 0 or null.
	 */
	private int patchId;
	private String fileHash;
	private String downLoadUrl;
	private int appversion;
	private int patchLevel;
	
	public int getPatchId() {
		return patchId;
	}
	public void setPatchId(int patchId) {
		this.patchId = patchId;
	}
	public String getFileHash() {
		return fileHash;
	}
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public int getAppversion() {
		return appversion;
	}
	public void setAppversion(int appversion) {
		this.appversion = appversion;
	}
	public int getPatchLevel() {
		return patchLevel;
	}
	
	public void setPatchLevel(int patchLevel) {
		this.patchLevel = patchLevel;
	}
	
	@Override
	public String toString() {
		return "HotFixInfo{" +
				"patchId=" + patchId +
				", fileHash='" + fileHash + '\'' +
				", downLoadUrl='" + downLoadUrl + '\'' +
				", appversion='" + appversion + '\'' +
				", patchLevel=" + patchLevel +
				'}';
	}
}
