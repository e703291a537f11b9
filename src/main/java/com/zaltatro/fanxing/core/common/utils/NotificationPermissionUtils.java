/*
 * Reports whether the app may post notifications. A checker is chosen once, when the class loads.
 * On KitKat and later it uses reflection to ask AppOpsManager whether the notification-post
 * operation is allowed for this app's uid and package; earlier versions report true. A caught
 * reflection failure also yields true.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionUtils {

	static interface PermissionChecker {
		boolean isEnabled(Context context, NotificationManager manager);
	}

	static class AppOpsHelper {
		public static boolean isOpAllowed(Context context) {
			// Starts true, so any caught failure reports notifications as enabled.
			boolean isAllowed = true;
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			try {
				Class appOpsClass = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					appOpsClass = Class.forName(AppOpsManager.class.getName());
				}
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
						Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
				// OP_POST_NOTIFICATION is a static field, so the argument to get is ignored and
				// the field's int value is read.
				int value = (Integer) opPostNotificationValue.get(Integer.class);
				// checkOpNoThrow(op, uid, package) returns the operation's mode, and only
				// MODE_ALLOWED counts as enabled.
				isAllowed = ((Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
			} catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
					| InvocationTargetException | IllegalAccessException | RuntimeException e) {
			}
			return isAllowed;
		}
	}

	static class LegacyPermissionChecker implements PermissionChecker {
		@Override
		public boolean isEnabled(Context context, NotificationManager manager) {
			return true;
		}
	}

	static class ModernPermissionChecker extends LegacyPermissionChecker {
		@Override
		public boolean isEnabled(Context context, NotificationManager manager) {
			return AppOpsHelper.isOpAllowed(context);
		}
	}

	/**
	 * Picked in the static block below; isNotificationEnabled delegates to it.
	 */
	private static PermissionChecker checker;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			checker = new ModernPermissionChecker();
		} else {
			checker = new LegacyPermissionChecker();
		}
	}
	private final NotificationManager manager;
	private final Context context;

	public static NotificationPermissionUtils create(Context context) {
		return new NotificationPermissionUtils(context);
	}

	private NotificationPermissionUtils(Context ctx) {
		this.context = ctx;
		this.manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * 
	 * @return 系统通知状态
	 */
	public boolean isNotificationEnabled() {
		return checker.isEnabled(context, this.manager);
	}

}
