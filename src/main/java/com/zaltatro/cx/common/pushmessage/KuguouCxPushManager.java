/*
 * Singleton facade that forwards push operations to the IKugouCxPush implementation passed to
 * init. init must come first: until then every delegated call is skipped and isDebug returns
 * false. If registerPush runs while there is no network, it registers a connectivity broadcast
 * receiver instead. On the first broadcast that finds the network available, the receiver
 * registers push and then removes itself. unregisterPush also removes a pending receiver, so a
 * deferred registration cannot fire after it.
 */
package com.zaltatro.cx.common.pushmessage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zaltatro.cx.common.pushmessage.common.IKugouCxPush;

import java.util.Set;

/**
 * 推送Manager
 */
public class KuguouCxPushManager implements IKugouCxPush {

	private static KuguouCxPushManager mInstance;

	public static KuguouCxPushManager getInstance() {
		if (mInstance == null) {
			synchronized (KuguouCxPushManager.class) {
				if (mInstance == null) {
					// The instance is created without a delegate; init supplies one.
					mInstance = new KuguouCxPushManager();
				}
			}
		}
		return mInstance;
	}

	private Context context;

	/**
	 * Null until init; each overridden method checks it before forwarding.
	 */
	private IKugouCxPush iKugouCxPush;
	/**
	 * Non-null only while a deferred registration is waiting for the network.
	 */
	private NetworkStatusReceiver networkStatusReceiver;

	@Override
	public void init(IKugouCxPush iMipushIpml, Application application, boolean debug) {
		// The application context is kept so the receiver is registered and unregistered on the
		// same context, whatever Context callers pass later.
		this.context = application.getApplicationContext();
		this.iKugouCxPush = iMipushIpml;
		if (iKugouCxPush != null) {
			iKugouCxPush.init(iMipushIpml, application, debug);
		}
	}

	@Override
	public boolean isDebug() {
		if (iKugouCxPush != null) {
			return iKugouCxPush.isDebug();
		}
		return false;
	}

	@Override
	public void registerPush(Application application) {
		// 判断有没有网络--------//
		if (!isNetworkAvailable(application)) {
			// 如果没有网络就监听网络变化，等网络可用时再去执行注册操作
			registerNetworkReceiver(application);
		} else {
			if (iKugouCxPush != null) {
				// With the network up, registration is forwarded at once and no receiver is
				// created.
				iKugouCxPush.registerPush(application);
			}
		}
	}

	@Override
	public void unregisterPush(Context context) {
		if (iKugouCxPush != null) {
			iKugouCxPush.unregisterPush(context);
		}
		// Cancels any pending deferred registration.
		unregisterNetworkReceiver();
	}

	@Override
	public void subscribeTags(Context context, Set<String> tags) {
		if (iKugouCxPush != null) {
			iKugouCxPush.subscribeTags(context, tags);
		}
	}

	@Override
	public void unSubscribeTags(Context context) {
		if (iKugouCxPush != null) {
			iKugouCxPush.unSubscribeTags(context);
		}
	}

	@Override
	public void subscribeTag(Context context, String tag) {
		if (iKugouCxPush != null) {
			iKugouCxPush.subscribeTag(context, tag);
		}
	}

	@Override
	public void unSubscribeTag(Context context, String tag) {
		if (iKugouCxPush != null) {
			iKugouCxPush.unSubscribeTag(context, tag);
		}
	}

	@Override
	public void setAlias(Context context, String alias) {
		if (iKugouCxPush != null) {
			iKugouCxPush.setAlias(context, alias);
		}
	}

	@Override
	public void unsetAlias(Context context) {
		if (iKugouCxPush != null) {
			iKugouCxPush.unsetAlias(context);
		}
	}

	/**
	 * 判断网络是否可用
	 */
	private boolean isNetworkAvailable(Context context) {
		try {
			// Returns false when the service is missing, when there is no active network, when
			// that network is not available, or when any exception occurs.
			ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			}
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 注册广播，监听网络变化
	 */
	private void registerNetworkReceiver(Application application) {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			networkStatusReceiver = new NetworkStatusReceiver(application);
			// Registered on the stored application context, the same one unregisterNetworkReceiver
			// uses.
			context.registerReceiver(networkStatusReceiver, intentFilter);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解注册网络变化广播
	 */
	private void unregisterNetworkReceiver() {
		try {
			if (networkStatusReceiver != null) {
				context.unregisterReceiver(networkStatusReceiver);
				// Clearing the field makes repeated unregister calls no-ops.
				networkStatusReceiver = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听网络广播
	 */
	private class NetworkStatusReceiver extends BroadcastReceiver {

		private Application application;

		/**
		 * Holds the Application because registerPush needs one, while onReceive only gets a
		 * Context.
		 */
		private NetworkStatusReceiver(Application application) {
			this.application = application;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Connectivity broadcasts also arrive on disconnects, so availability is
					// checked again here.
					if (isNetworkAvailable(context)) {
						if (iKugouCxPush != null && application != null) {
							// Unregistering right after this call means each deferral triggers at
							// most one registration.
							iKugouCxPush.registerPush(application);
							// 注册后 解注册
							unregisterNetworkReceiver();
						}
					}
				}
			}
		}
	}
}
