/*
 * Holds app-wide values and overridable hooks that AppManager forwards to. The constructor reads
 * the channel id and from type once from DeviceUtils and builds a Handler on the main looper, so
 * getMainHandler posts to the main thread whichever thread created the delegate. The hooks are
 * no-ops or return fixed defaults (false, null, true or the given default) for subclasses to
 * override.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.sharetask.ShareTaskHost;

public class AppDelegate {
	private int channelId = 0;
	public String defaultVersion = "0";
	private int fromType = 0;
	private Handler mainHandler;
	
	private final Application application;
	public AppDelegate(Application application) {
		this.application = application;
		
		// The channel id and from type stay 0 when there is no Application.
		if (application != null) {
			loadChannelInfo();
		}
		
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own field
	 * initialisers have run.
	 */
	protected void loadChannelInfo() {
		channelId = DeviceUtils.getChannelId(getApplication());
		fromType = DeviceUtils.getFromType(getApplication());
	}
	
	public boolean isEnabled() {
		return false;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public int getChannelId() {
		return channelId;
	}
	
	public int getFromType() {
		return fromType;
	}
	
	public Handler getMainHandler() {
		return mainHandler;
	}
	
	public void onActivityResumed(Activity activity) {
		
	}
	
	public void onActivityPaused(Activity activity) {
		
	}
	
	public void dispatchTouch(Activity activity, MotionEvent ev) {
		
	}
	
	public ShareTaskHost getShareTaskHost(Activity activity) {
	    return null;
	}
	
	public ShareManager getShareManager(Activity activity) {
	    return null;
	}
	
	public boolean isFeatureEnabled() {
		return false;
	}
	
	/**
	 * 获取配置值
	 * @param key Key
	 * @param defVal 默认值
	 * @return 配置实体
	 */
	public <T> T getConfig(String key, T defVal) {
		// Returns defVal; subclasses override this to supply configured values.
		return defVal;
	}
	
	public void postObject(Object event) {
		
	}
	
	/**
	 * True by default, so AppManager.isPrepared reports ready unless a subclass says otherwise.
	 */
	public boolean isPrepared(Context context) {
		return true;
	}
	
	public boolean isDebugMode() {
		return false;
	}
}
