/*
 * Shows text through one shared Toast that is created from the first non-null context and reused
 * by every later call, so a new message replaces the previous text. The showToast methods act only
 * on the main thread and return null elsewhere or when nothing is shown. clearContext drops the
 * shared Toast when called with the context that created it. The show overloads hand off to
 * ToastUtils2.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 全局Toast信息提示类
 */
public class ToastUtils {
	private static Toast toast;
	private static Context toastContext;

	/**
	 * Creates the Toast only once, and later contexts are ignored while it exists; a null context
	 * with no Toast yet returns false.
	 */
	private static boolean ensureToast(Context ctx) {
		if (toast == null && ctx != null) {
			toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
			toastContext = ctx;
		}
		return (toast != null);
	}

	/**
	 * 是否是主线程
	 */
	private static boolean isMainThread() {
		return (Looper.myLooper() == Looper.getMainLooper());
	}

	/**
	 * 显示Toast
	 * 
	 * @return 显示的Toast
	 */
	public static Toast showToast(Context ctx, String msg) {
		if (!isMainThread()) {
			return null;
		}
		if (ensureToast(ctx) && !isBlank(msg)) {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			return toast;
		}
		return null;
	}

	/**
	 * 显示Toast,ID资源的字符串
	 * 
	 * @return 显示的Toast
	 */
	public static Toast showToastRes(Context ctx, int resId) {
		if (!isMainThread()) {
			return null;
		}
		// A resource id of 0 counts as no message.
		if (ensureToast(ctx) && (resId != 0)) {
			ensureToast(ctx);
			toast.setText(resId);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			return toast;
		}
		return null;
	}

	/**
	 * 显示长Toast
	 */
	public static Toast showLongToast(Context ctx, String msg) {
		if (!isMainThread()) {
			return null;
		}
		if (ensureToast(ctx) && !isBlank(msg)) {
			ensureToast(ctx);
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
			return toast;
		}
		return null;
	}

	/**
	 * 字符串是否为空白
	 * 
	 * @return 非空且去除首尾空白后为空时返回true
	 */
	public static boolean isBlank(String str) {
		if (str != null) {
			return TextUtils.isEmpty(str.trim());
		}
		return false;
	}

	public static void clearContext(Context ctx) {
		// Compares by identity, so only the exact context stored by ensureToast releases the
		// Toast; the next show then builds a new one.
		if (toastContext != null && ctx != null && toastContext == ctx) {
			toastContext = null;
			toast = null;
		}
	}

	/**
	 * The show family of the other screens; an int after the text is a duration
	 * (Toast.LENGTH_SHORT/LONG, or milliseconds above 2000 for a long toast) or a gravity, as in
	 * ToastUtils2.
	 */
	public static Toast show(Context ctx, String msg) {
		return ToastUtils2.show(ctx, msg);
	}

	public static Toast show(Context ctx, int resId) {
		return ToastUtils2.show(ctx, resId);
	}

	public static Toast show(Context ctx, String msg, int durationOrGravity) {
		return ToastUtils2.show(ctx, msg, durationOrGravity);
	}

	/**
	 * Unlike show(ctx, msg, int), the int here is milliseconds, mapped by showWithDuration.
	 */
	public static Toast show(Context ctx, int resId, int durationMs) {
		return showWithDuration(ctx, resId, durationMs);
	}

	public static Toast showRes(Context ctx, int resId, int duration) {
		return ToastUtils2.show(ctx, resId, duration);
	}

	public static Toast showToastWithDuration(Context ctx, String msg, int duration) {
		return ToastUtils2.show(ctx, msg, duration);
	}

	public static Toast showWithDuration(Context ctx, int resId, int durationMs) {
		return showWithDuration(ctx, ctx.getString(resId), durationMs);
	}

	/**
	 * Milliseconds are reduced to the two Toast lengths: 3500 gives LENGTH_LONG, while 2000 or
	 * less gives LENGTH_SHORT.
	 */
	public static Toast showWithDuration(Context ctx, String msg, int durationMs) {
		return ToastUtils2.show(ctx, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
