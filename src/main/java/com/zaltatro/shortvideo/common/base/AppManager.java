/*
 * Static entry point for app-wide services: a one-time reflective init, a replaceable AppDelegate,
 * cached device and version values, network state, a registry of live activities, config lookup
 * and a shared image loader. Until setDelegate installs a real delegate, calls go to a default
 * built with no Application, so getApplication returns null and forwarded hooks fall back to their
 * defaults. Device values are fetched from helper classes on first use and kept in static fields.
 * Activities register and unregister themselves; the registry holds weak references, prunes dead
 * or finishing ones on each read, and treats the newest live entry as the top activity.
 */
package com.zaltatro.shortvideo.common.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaltatro.common.permission.PermissionHelper;
import com.zaltatro.shortvideo.common.event.IntEvent;
import com.zaltatro.shortvideo.common.helper.PrefsHelper;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.imageloader.uil.UilImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceUtil;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.DeviceUuid;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.core.share.ShareManager;
import com.zaltatro.shortvideo.core.sharetask.ShareTaskHost;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * App全局管理
 */
public final class AppManager {
    
    private AppManager() {
    }
	
	/**
	 * 初始化辅助方法
	 * @param context 上下文
	 */
	private static boolean initialized = false;
	/**
	 * The flag is set before any work, so a failed lookup or instantiation is not retried later.
	 * The class named by FANXING_CONFIG meta-data is built through its no-argument constructor and
	 * must implement BaseInit; any exception is printed and swallowed, leaving only PrefsHelper
	 * initialised.
	 */
	public static void init(Context context) {
	    if (initialized) {
	        return;
	    }
	    initialized = true;
	    PrefsHelper.init(context);
	    // 通过配置FANXING_CONFIG实现程序注册功能
        String initClassName;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!ai.metaData.containsKey("FANXING_CONFIG")) return;
            initClassName = ai.metaData.getString("FANXING_CONFIG");
            if (TextUtils.isEmpty(initClassName)) return;
            Class<?> initClass = Class.forName(initClassName);
            ((BaseInit)initClass.newInstance()).init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/*----------↓ APP信息 ↓----------*/
	
	private static AppDelegate defaultDelegate = new AppDelegate(null) {};
	private static AppDelegate delegate = defaultDelegate;
	
	/**
	 * Only the first non-null delegate replaces the default; later calls and null are ignored.
	 */
	public static void setDelegate(AppDelegate delegate) {
		if (AppManager.delegate == defaultDelegate && delegate != null) {
			AppManager.delegate = delegate;
		}
	}
	
	public static boolean isDelegateEnabled() {
		return delegate != null && delegate.isEnabled();
	}
	
	public static Handler getHandler() {
		return delegate.getMainHandler();
	}
	
	/**
	 * Does nothing while the default delegate is in place, since its isEnabled returns false.
	 */
	public static void notifyActivityResumed(Activity activity) {
		if (isDelegateEnabled() && delegate != null) {
			delegate.onActivityResumed(activity);
		}
	}
	
	public static void notifyActivityPaused(Activity activity) {
		if (isDelegateEnabled() && delegate != null) {
			delegate.onActivityPaused(activity);
		}
	}
	
	public static void dispatchTouch(Activity activity, MotionEvent ev) {
		if (isDelegateEnabled() && delegate != null) {
			delegate.dispatchTouch(activity, ev);
		}
	}
	
	public static Application getApplication() {
		return delegate.getApplication();
	}

	public static Context getContext() {
		return getApplication();
	}

	public static Context getAppContext() {
		return getApplication();
	}

	/**
	 * 当前最上层的页面，没有时为Application
	 */
	public static Context getCurrentContext() {
		Activity top = getTopActivity();
		return top != null ? top : getApplication();
	}

	/**
	 * 渠道号
	 */
	public static int getChannelId() {
		// Read from DeviceUtils on every call, unlike getDelegateChannelId, which returns the
		// value captured when the delegate was built.
		return DeviceUtils.getChannelId(getApplication());
	}

	public static int getChannel() {
		return getChannelId();
	}
	/**
	 * 渠道号，AppDelegate 创建时读取
	 */
	public static int getDelegateChannelId() {
		return delegate.getChannelId();
	}
	
	/**
	 * 来源类型，AppDelegate 创建时读取
	 */
	public static int getFromType() {
		return delegate.getFromType();
	}
	
	public static boolean isDebugMode() {
		return delegate.isDebugMode();
	}
	

	
	// ---------------------------------------------------------------------------- //
	/**
	 * 查询手机IMEI，有权限时缓存结果<br>
	 * android.permission.READ_PHONE_STATE
	 * @return 手机IMEI
	 */
	private static String sDeviceId = null;
	/**
	 * Without READ_PHONE_STATE the id is fetched fresh on each call and not cached, so a later
	 * grant still leads to a cached value.
	 */
	public static  String getDeviceId() {
	    FxLog.debug("dbg sDeviceId+" + sDeviceId);
		if (sDeviceId == null) {
			if (PermissionHelper.hasPermission(getApplication(),
					Manifest.permission.READ_PHONE_STATE)) {
				sDeviceId = DeviceUtil.getDeviceId(getApplication());
			} else {
				return DeviceUtil.getDeviceId(getApplication());
			}
		}
		return sDeviceId;
	}
	
	private static String sDeviceSerial = null;
	/**
	 * 获取设备标号
	 * @return 设备标号
	 */
	public static String getDeviceSerial() {
		if (sDeviceSerial == null) {
			sDeviceSerial = DeviceUuid.getUuid(getApplication());
		}
		return sDeviceSerial;
	}

	private static String uniqueId = null;
	public static String getUniqueId() {
	    // A null result is stored as an empty string, so the lookup happens only once.
	    if (uniqueId == null) {
	        uniqueId = DeviceUtil.getUniqueId(getApplication());
	        if (uniqueId == null) {
	            uniqueId = "";
	        }
	    }
	    return uniqueId;
	}
	
	/**
	 * 版本号
	 */
	private static int versionCode;

	public static int getVersionCode()
	{
		// 0 stands for not yet loaded, so if DeviceUtils reports 0 the lookup repeats on each
		// call.
		if (versionCode == 0)
		{
			synchronized (AppManager.class)
			{
				if (versionCode == 0)
				{
					versionCode = DeviceUtils.getVersionCode(getApplication());
				}
			}
		}

		return versionCode;
	}
	
	private static String cachedName = null;
	
	/**
	 * Caches DeviceUtils.getVersionName; a null result is not kept and is fetched again next time.
	 */
	public static String getChannelName() {
		if (cachedName == null)
		{
			cachedName = DeviceUtils.getVersionName(getApplication());
		}

		return cachedName;
	}

	private static String cachedCarrier = null;
	
	public static String getCarrier()
	{
		if (cachedCarrier == null)
		{
			String carrier = DeviceUtil.getCarrier(getApplication());

			cachedCarrier = carrier == null ? "" : carrier;
		}

		return cachedCarrier;
	}
	
	// ---------------------------------------------------------------------------- //
	
	private static ConnectivityManager connectivityManager = null;
	/**
	 * The ConnectivityManager is looked up once and kept; with no Application, or on a
	 * SecurityException from the query, null is returned.
	 */
	public static NetworkInfo getActiveNetworkInfo() {
		if (connectivityManager == null) {
			Context context = getApplication();
			if (context == null) {
				return null;
			}
			try {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (connectivityManager != null) {
			try {
				return connectivityManager.getActiveNetworkInfo();
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			}

		}
		return null;
	}
	
	/**
	 * 网络是否可用<br />
	 * <!--android.permission.ACCESS_NETWORK_STATE--><br />
	 * <br />
	 * @return true为网络可用
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		// Null info, as when there is no Application, counts as unavailable.
		return info != null && info.isAvailable() && info.isConnected();
    }
	
	/*----------↑ APP信息 ↑----------*/
	
	public static ShareTaskHost getShareTaskHost(Activity activity) {
	    return delegate.getShareTaskHost(activity);
	}
	
	public static ShareManager getShareManager(Activity activity) {
	    return delegate.getShareManager(activity);
	}
	
	/**
	 * Ordered by registration, so the last entry is the most recently registered activity; weak
	 * references let finished activities be garbage collected.
	 */
	private static final List<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();

	/**
	 * Activity注册
	 */
	public static void registerActivity(Activity activity) {
	    // Dead and finishing entries are pruned before the new one is added, and listeners then
	    // get the pruned count.
	    Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
	    while (iterator.hasNext()) {
	        WeakReference<Activity> ref = iterator.next();
	        if (ref == null || ref.get() == null || ref.get().isFinishing()) {
	            iterator.remove();
	        }
	    }
		activityRefs.add(new WeakReference<Activity>(activity));
		notifyActivityCountChanged(true);
	}

	/**
	 * Activity注销
	 */
	public static void unregisterActivity(Activity activity) {
	    Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            // Removes each entry for this activity along with stale ones; listeners are told even
            // if nothing matched.
            if (ref == null || ref.get() == null || ref.get().isFinishing() || ref.get() == activity) {
                iterator.remove();
            }
        }
        notifyActivityCountChanged(false);
	}
	
	/**
	 * Example: after registering A then B, B is returned; once B is finishing it is pruned and A
	 * is returned.
	 */
	public static Activity getTopActivity() {
		if (activityRefs.isEmpty()) {
			return null;
		}

		Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
		while (iterator.hasNext()) {
			WeakReference<Activity> ref = iterator.next();
			if (ref == null || ref.get() == null || ref.get().isFinishing()) {
				iterator.remove();
			}
		}
		
		WeakReference<Activity> ref;
		synchronized (activityRefs) {
			if (activityRefs.isEmpty()) {
				return null;
			}
			int size = activityRefs.size();
			ref = activityRefs.get(size - 1);
		}
		return ref != null ? ref.get() : null;
	}
	
	/**
	 * 获取当前活跃页面数量。
	 * @return 活跃页面数量
	 */
	public static int getActivityCount() {
	    Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> ref = iterator.next();
            if (ref == null || ref.get() == null || ref.get().isFinishing()) {
                iterator.remove();
            }
        }
	    return activityRefs.size();
	}
	
	/**
	 * 获取当前Activity的引用列表。
	 * @return Activity引用列表
	 */
    public static List<WeakReference<Activity>> getActivityRefs() {
        // Returns the live list, not a copy, so changes made by callers change the registry.
        return activityRefs;
    }

    /**
     * 页面数量变化监听接口。
     */
    public interface OnActivityCountChangedListener {
        /**
         * 页面数量变化监听接口
         * @param changedActivityRegistered 当前变化的页面是否是被注册
         * @param activityCount 页面数量
         */
        void onActivityCountChanged(boolean changedActivityRegistered, int activityCount);
    }

    private static HashSet<OnActivityCountChangedListener> activityCountListeners;

    private static void notifyActivityCountChanged(boolean registered) {
        // No listener is called while the set is null.
        if (activityCountListeners == null) {
            return;
        }
        // Counted after pruning, so finishing activities are excluded.
        final int count = getActivityCount();
        for (OnActivityCountChangedListener listener : activityCountListeners) {
            if (listener != null) {
                listener.onActivityCountChanged(registered, count);
            }
        }
    }

	/*----------↓ 配置相关 ↓----------*/
	public static boolean isFeatureEnabled() {
		return delegate.isFeatureEnabled();
	}
	
	/**
	 * 获取配置值
	 * @param key Key
	 * @param defVal 默认值
	 * @return 配置实体
	 */
	public static <T> T getConfig(String key, T defVal) {
		// The default delegate returns defVal unchanged.
		return delegate.getConfig(key, defVal);
	}
	
	/**
	 * 获取布尔类配置值，默认为false
	 * @param key Key
	 * @return 布尔值
	 */
	public static boolean getBooleanConfig(String key) {
		// The default delegate returns the given default, false.
		return getConfig(key, false);
	}
	/*----------↑ 配置相关 ↑----------*/
	
	/*----------↓ 其他 ↓----------*/
	
	public static String defaultText = "";
	
	/**
	 * 发送事件对象
	 */
	public static void postObject(Object event) {
		delegate.postObject(event);
	}
	
	public static void clearCache() {
        clearImageCache();
    }
	
    /**
     * 发送事件消息
     * @param eventType 事件类型
     */
    public static void postEvent(int eventType) {
        // Type 10 also clears the image cache first; each type, 10 included, is then posted on the
        // default EventBus as an IntEvent.
        switch (eventType) {
        case 10:
            clearImageCache();
            break;
        }
        
        EventBus.getDefault().post(new IntEvent(eventType));
        
    }
    
    /**
     * 通用图片加载器
     */
    private static ImageLoader imageLoader;
    public static ImageLoader getImageLoader(){
        // Created on first use with the delegate's Application, which is null under the default
        // delegate.
        if(imageLoader == null){
            imageLoader = new UilImageLoader();
            imageLoader.init(delegate.getApplication());
        }
        return imageLoader;
    }
    
    /**
     * 清除图片缓存
     */
    public static void clearImageCache() {
        // Does not create the loader; if none exists yet there is no cache to clear.
        if(imageLoader != null){
            imageLoader.clearCache();
        }
    }
    
    
    
    /**
     * True under the default delegate.
     */
    public static boolean isPrepared(Context context) {
    	return delegate.isPrepared(context);
    }
}
