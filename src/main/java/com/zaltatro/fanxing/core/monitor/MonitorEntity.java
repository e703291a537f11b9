/*
 * Builds one runtime monitor record. The no-argument constructor fills in device, network, user
 * and version data from app-wide helpers, then derives md5 and kgsign. Each other constructor
 * chains back to it, then sets Type, state, Delay, fs and error. Getters and setters expose every
 * field.
 */
package com.zaltatro.fanxing.core.monitor;

import android.app.Application;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fx.ums.device.Md5Digest;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

public class MonitorEntity implements com.zaltatro.shortvideo.common.listener.BaseEntity
{

	/**
	 * Stays "-1" unless a delay constructor or setDelay replaces it.
	 */
	public String Delay = "-1";
	public String Imei;
	public int net;
	public String uid;
	public int OS = 0;
	public int ChannelID ;
	public int Type;
	public int state;// 0 失败

	public int ver;
	public String md5;
	public String kgsign;

	public String fs;
	public String error;

	public MonitorEntity() {
		Application appContext = AppManager.getApplication();
		ChannelID = AppManager.getChannelId();
		Imei = DeviceUtils.getImei(appContext);
		net = NetworkUtils.getNetworkType(appContext);
		uid = LoginSession.getUserId() + "";
		ver = AppManager.getVersionCode();

		// Hashes the uptime in milliseconds at construction as a decimal string, so an uptime of
		// 12345 gives the md5 of "12345".
		md5 = Md5Digest.md5("" + SystemClock.uptimeMillis());
		// Type and state are still 0 here, because the chaining constructors assign them only
		// after this() returns. Later setters do not recompute kgsign.
		kgsign = Md5Digest.md5(md5 + Type + OS + net + ver + this.state);
	}

	public MonitorEntity(int type, int state) {
		this();
		Type = type;
		this.state = state;
	}

	public MonitorEntity(int type, int state, long delay) {
		this(type, state);
		Delay = delay + "";
	}

	public MonitorEntity(int type, int state, Integer fs, String error) {
		this(type, state);
		// fs and error are filled in only for state 0; for any other state both stay null. A null
		// fs becomes " -1" and a null error becomes "-1".
		if(state == 0){
			this.fs = fs == null ? " -1" : String.valueOf(fs);
			this.error = error == null ? "-1" : error;
		}
	}

	/**
	 * Delegates to the fs/error constructor, then replaces the default Delay with the given delay.
	 */
	public MonitorEntity(int type, int state, long delay, Integer fs, String error) {
		this(type, state, fs, error);
		Delay = delay + "";
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public int getOS() {
		return OS;
	}

	public void setOS(int oS) {
		this.OS = oS;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getKgsign() {
		return kgsign;
	}

	public void setKgsign(String kgsign) {
		this.kgsign = kgsign;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getImei() {
		return Imei;
	}

	public void setImei(String imei) {
		Imei = imei;
	}

	public String getDelay() {
		return Delay;
	}

	public void setDelay(String delay) {
		Delay = delay;
	}

	public int getChannelID() {
		return ChannelID;
	}

	public void setChannelID(int channelID) {
		ChannelID = channelID;
	}

}
