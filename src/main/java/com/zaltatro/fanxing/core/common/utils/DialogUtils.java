/*
 * Builds Android Dialogs from layout resources and shows them when the context is an Activity that
 * is not finishing, returning the Dialog either way. Plain message and empty dialogs go through
 * buildMessageDialog to buildDialog. The title/message/button variants (two-button, three-text,
 * OK, view and yes/no) all call showCustomViewDialog with different arguments. showStyledDialog,
 * showStyledDialogFlags and showListDialog build their own layouts. Button clicks go to a
 * ButtonListener, and with no listener each button cancels the dialog.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.util.DeviceUtils;

/**
 * Dialog 管理工具类， 弹出对话框
 */
public class DialogUtils {

	/**
	 * 状态提示窗
	 * 
	 * @return status对话窗
	 */
	public static Dialog showMessage(Context ctx, CharSequence msg) {
		// Cancelable by the back key, and shows the default string bv when msg is empty.
		return showMessageCancelable(ctx, msg, true);
	}

	/**
	 * 状态提示窗，是否可取消
	 * 
	 * @return status对话窗
	 */
	public static Dialog showMessageCancelable(Context ctx, final CharSequence msg, boolean cancelable) {

		// The dialog is built even for a non-Activity or finishing context, and the caller then
		// gets a dialog that was never shown. An exception from show is swallowed, so a failed
		// show also returns the dialog.
		final Dialog dialog = buildMessageDialog(ctx, msg, true, cancelable);
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * 状态提示窗 资源Id
	 * 
	 * @return status对话窗
	 */
	public static Dialog showMessageRes(Context ctx, int msgResId) {
		// The resource is resolved to a String first, so an empty resource string falls back to
		// the default text.
		return showMessage(ctx, ctx.getResources().getString(msgResId));
	}

	/**
	 * 默认对话窗，点击屏幕外时取消
	 * 
	 * @return 默认对话窗，点击屏幕外时取消
	 */
	public static Dialog showDefaultDialog(Context ctx) {
		return showEmptyDialog(ctx, true);
	}

	/**
	 * 空白对话窗
	 * 
	 * @param cancelable
	 *            是否可取消
	 * @return 无文本提示的空白对话窗窗
	 */
	public static Dialog showEmptyDialog(Context ctx, boolean cancelable) {
		// showMsg false hides the text view. Unlike the message variants, show is not wrapped in a
		// try here, so an exception from it reaches the caller.
		final Dialog dialog = buildMessageDialog(ctx, null, false, cancelable);
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	private static Dialog buildMessageDialog(Context ctx, CharSequence msg, boolean showMsg, boolean cancelable) {
		return buildDialog(ctx, msg, showMsg, cancelable, true);
	}

	/**
	 * Builds without showing. Touching outside always cancels, and cancelable governs only the
	 * back key. Text rule: with showMsg, an empty msg gives string bv and any other msg is shown
	 * as is; without showMsg the text view is hidden and msg is ignored.
	 */
	private static Dialog buildDialog(Context ctx, CharSequence msg, boolean showMsg, boolean cancelable,
			boolean dimAmountValidate) {
		Dialog dialog = new Dialog(ctx, R.style.d1);
		dialog.setContentView(R.layout.ei);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(true);
		LayoutParams lp = dialog.getWindow().getAttributes();
		// A false dimAmountValidate clears the dim-behind flag; buildMessageDialog always passes
		// true, so its dialogs keep the dim.
		if (!dimAmountValidate) {
			lp.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
		}
		TextView tv = (TextView) dialog.findViewById(R.id.ra);
		if (TextUtils.isEmpty(msg) && showMsg) {
			tv.setText(R.string.bv);
		} else if (showMsg) {
			tv.setText(msg);
		} else {
			tv.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * 双按钮对话窗
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            提示内容
	 * @param btnLeft
	 *            左选择按钮
	 * @param btnMiddle
	 *            中选择按钮
	 * @param listener
	 *            点击响应监听器
	 * @return 双按钮对话窗
	 */
	public static Dialog showTwoButtonDialog(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnLeft, final CharSequence btnMiddle, final ButtonListener listener) {
		// Cancelable, so both the back key and an outside touch close it.
		return showTwoButtonDialogFlag(cnt, title, msg, btnLeft, btnMiddle, true, listener);
	}

	/**
	 * 双按钮对话窗
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            提示内容
	 * @param btnLeft
	 *            左选择按钮
	 * @param btnMiddle
	 *            中间的按钮
	 * @param listener
	 *            点击响应监听器
	 * @return 双按钮对话窗
	 */
	public static Dialog showTwoButtonDialogFlag(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnLeft, final CharSequence btnMiddle, boolean cancelable,
			final ButtonListener listener) {
		// No custom view and no highlight; btnLeft goes on the positive button and btnMiddle on
		// the negative.
		return showCustomViewDialog(cnt, null, title, msg, btnLeft, btnMiddle, cancelable, false, listener);
	}

	/**
	 * 双按钮对话窗
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            提示内容
	 * @param btnLeft
	 *            左选择按钮
	 * @param btnMiddle
	 *            中间的按钮
	 * @param listener
	 *            点击响应监听器
	 * @return 双按钮对话窗
	 */
	public static Dialog showTwoButtonDialogOptions(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnLeft, final CharSequence btnMiddle, boolean cancelable, boolean rightBtnHighLight,
			final ButtonListener listener) {
		return showCustomViewDialog(cnt, null, title, msg, btnLeft, btnMiddle, cancelable, rightBtnHighLight, listener);
	}

	/**
	 * 自定义布局对话窗
	 */
	public static Dialog showCustomViewDialog(Context cnt, View contentView, final CharSequence title,
			final CharSequence msg, final CharSequence btnLeft, final CharSequence btnMiddle, boolean cancelable,
			boolean rightBtnHighLight, final ButtonListener listener) {
		// The window is fixed at 275 dp wide and wraps its height; cancelable governs both the
		// back key and outside touch.
		final Dialog dialog = new Dialog(cnt, R.style.d0);
		View rootView = LayoutInflater.from(cnt).inflate(R.layout.ax, null);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.gh);
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.dpToPx(cnt, 275.0F);
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(rootView);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
		TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
		// button1 is the positive button and gets btnLeft; button3 is the negative button and gets
		// btnMiddle.
		Button positiveBtn = (Button) dialog.findViewById(android.R.id.button1);
		Button negativeBtn = (Button) dialog.findViewById(android.R.id.button3);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		if (TextUtils.isEmpty(msg)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(msg);
		}
		// Highlighting only recolors the positive button to color u4; otherwise the layout's color
		// stays.
		if (rightBtnHighLight) {
			positiveBtn.setTextColor(cnt.getResources().getColor(R.color.u4));
		}
		positiveBtn.setText(btnLeft);
		// With a listener, the positive click does not close the dialog; onPositive has to dismiss
		// it if it should close.
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(dialog);
				} else {
					dialog.cancel();
				}
			}
		});
		negativeBtn.setText(btnMiddle);
		// The negative click cancels first and then notifies, so onNegative receives a dialog that
		// is already cancelled.
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				if (listener != null) {
					listener.onNegative(dialog);
				}
			}
		});
		// Both labels empty hides the view el; only btnMiddle empty hides the view em and the
		// negative button. Only btnLeft empty matches neither branch, so ("", "No") still shows
		// both buttons, the positive one without text.
		if (TextUtils.isEmpty(btnLeft) && TextUtils.isEmpty(btnMiddle)) {
			dialog.findViewById(R.id.el).setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(btnMiddle)) {
			dialog.findViewById(R.id.em).setVisibility(View.GONE);
			negativeBtn.setVisibility(View.GONE);
		}
		// The custom view fills the frame acn and sits alongside the title and message views,
		// which are hidden when their text is empty.
		if (contentView != null) {
			((FrameLayout) dialog.findViewById(R.id.acn)).addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// Show failures are swallowed; the dialog is returned either way.
		if (cnt instanceof Activity && !((Activity) cnt).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {

			}
		}
		return dialog;
	}

	/**
	 * 三段文字对话窗
	 * 
	 * @param title
	 *            标题，可为空
	 * @param msg
	 *            提示内容
	 * @param btnOk
	 *            按钮
	 * @param listener
	 *            点击响应监听器
	 * @return 三段文字对话窗
	 */
	public static Dialog showThreeTextDialog(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnOk, final ButtonListener listener) {
		return showThreeTextDialogFlag(cnt, title, msg, btnOk, true, listener);
	}

	/**
	 * Title (may be empty), message and one button; cancelable decides both the back key and outside touch.
	 */
	public static Dialog showThreeTextDialogFlag(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnOk, boolean cancelable, final ButtonListener listener) {
		// Passing null as btnMiddle takes the branch in showCustomViewDialog that hides the
		// negative button.
		return showTwoButtonDialogFlag(cnt, title, msg, btnOk, null, cancelable, listener);
	}

	/**
	 * OK 对话窗
	 * 
	 * @param msg
	 *            提示内容
	 * @param btnOk
	 *            ok选择按钮
	 * @param btnCancel
	 *            取消按钮
	 * @param listener
	 *            点击响应监听器
	 * @return OK 对话窗
	 */
	public static Dialog showOkDialog(Context cnt, final CharSequence msg, final CharSequence btnOk,
			final CharSequence btnCancel, final ButtonListener listener) {
		return showOkDialogFlag(cnt, msg, btnOk, btnCancel, true, listener);
	}

	/**
	 * Message with no title: btnOk goes on the positive button and btnCancel on the negative.
	 */
	public static Dialog showOkDialogFlag(Context cnt, final CharSequence msg, final CharSequence btnOk,
			final CharSequence btnCancel, boolean cancelable, final ButtonListener listener) {
		return showTwoButtonDialogFlag(cnt, null, msg, btnOk, btnCancel, cancelable, listener);
	}

	/**
	 * 根据传入的View生成对话窗口
	 * 
	 * @return view 对话窗口
	 */
	public static Dialog showViewDialog(Context ctx, View view, final CharSequence btnOk, final CharSequence btnCancel,
			final ButtonListener listener) {
		return showViewDialogFlag(ctx, view, btnOk, btnCancel, true, listener);
	}

	/**
	 * No title or message: the view fills the frame, with btnOk on the positive button and
	 * btnCancel on the negative.
	 */
	public static Dialog showViewDialogFlag(Context ctx, View view, final CharSequence btnOk,
			final CharSequence btnCancel, boolean cancelable, final ButtonListener listener) {
		return showCustomViewDialog(ctx, view, null, null, btnOk, btnCancel, cancelable, false, listener);
	}

	/**
	 * 是与否对话窗，取消按钮可取消窗口
	 * 
	 * @param listener
	 *            选择监听器
	 * @return 是与否对话窗
	 */
	public static Dialog showYesNoDialog(final Context ctx, final ButtonListener listener) {
		// Goes through showTwoButtonDialog, so it is cancelable and the negative button cancels
		// before onNegative runs; the message and both labels are resource strings.
		return showTwoButtonDialog(ctx, null, ctx.getResources().getString(R.string.bj),
				ctx.getResources().getString(R.string.i5), ctx.getResources().getString(R.string.bi), listener);
	}

	/**
	 * 启动沉浸式模式，android 4.4 及以上使用粘性沉浸式
	 */
	public static void setImmersiveMode(Window window) {
		// Both branches hide the status and navigation bars and lay the content out behind them;
		// they differ only in the last flag.
		int uiOptions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		else
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.getDecorView().setSystemUiVisibility(uiOptions);
	}

	/**
	 * Builds from layout lf with an extra link line. Here btnLeft labels the negative button
	 * (button3) and btnRight the positive one (button1). Each button calls its listener method, or
	 * cancels when listener is null. Only setCancelable is set, so outside touch is not configured
	 * here.
	 */
	public static Dialog showStyledDialog(Context cnt, final CharSequence title, final CharSequence content,
			final CharSequence linkText, int linkColor, final CharSequence btnLeft, final CharSequence btnRight,
			boolean cancelable, int leftColor, int rightColor, final ButtonListener listener,
			final DismissListener dmissListener) {
		final Dialog dialog = new Dialog(cnt, R.style.d0);
		View rootView = LayoutInflater.from(cnt).inflate(R.layout.lf, null);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.gh);
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.dpToPx(cnt, 275.0F);
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(rootView);
		dialog.setCancelable(cancelable);
		TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
		TextView messageView = (TextView) dialog.findViewById(R.id.ahb);
		TextView lt = (TextView) dialog.findViewById(R.id.ahc);
		Button positiveBtn = (Button) dialog.findViewById(android.R.id.button1);
		Button negativeBtn = (Button) dialog.findViewById(android.R.id.button3);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		if (TextUtils.isEmpty(content)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(content);
		}
		// An empty linkText hides the link view, but its color is still set below.
		if (!TextUtils.isEmpty(linkText)) {
			lt.setText(linkText);
		} else {
			lt.setVisibility(View.GONE);
		}
		lt.setTextColor(linkColor);
		// With dmissListener, the link is a click target that passes the dialog to that listener,
		// which is called only from this click. Without it, LinkMovementMethod lets spans inside
		// linkText handle taps.
		if (dmissListener != null) {
			lt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dmissListener.onClick(dialog);
				}
			});
		} else {
			lt.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// Either label being empty hides the view em as well as that button, so btnLeft null with
		// btnRight "OK" leaves only the positive button.
		if (TextUtils.isEmpty(btnLeft)) {
			dialog.findViewById(R.id.em).setVisibility(View.GONE);
			negativeBtn.setVisibility(View.GONE);
		} else {
			negativeBtn.setText(btnLeft);
		}
		// A color of 0 keeps the layout color; any other value, such as 0xFFFF0000, is applied.
		if (leftColor != 0)
			negativeBtn.setTextColor(leftColor);
		// Unlike showCustomViewDialog, the negative click here does not cancel when a listener is
		// given.
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onNegative(dialog);
				} else {
					dialog.cancel();
				}
			}
		});
		if (TextUtils.isEmpty(btnRight)) {
			dialog.findViewById(R.id.em).setVisibility(View.GONE);
			positiveBtn.setVisibility(View.GONE);
		} else {
			positiveBtn.setText(btnRight);
		}
		if (rightColor != 0)
			positiveBtn.setTextColor(rightColor);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(dialog);
				} else {
					dialog.cancel();
				}
			}
		});
		if (cnt instanceof Activity && !((Activity) cnt).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * Single-button variant from layout lh: btnLeft labels the only button, which is the positive
	 * one, and cancelable is applied only through setCancelable.
	 */
	public static Dialog showStyledDialogFlags(Context cnt, final CharSequence title, final CharSequence msg,
			final CharSequence btnLeft, boolean cancelable, boolean rightBtnHighLight, final ButtonListener listener) {
		final Dialog dialog = new Dialog(cnt, R.style.d0);
		View rootView = LayoutInflater.from(cnt).inflate(R.layout.lh, null);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.gh);
		window.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.dpToPx(cnt, 275.0F);
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(rootView);
		dialog.setCancelable(cancelable);
		TextView titleView = (TextView) dialog.findViewById(android.R.id.title);
		TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
		Button positiveBtn = (Button) dialog.findViewById(android.R.id.button1);
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		if (TextUtils.isEmpty(msg)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(msg);
		}
		if (rightBtnHighLight) {
			positiveBtn.setTextColor(cnt.getResources().getColor(R.color.u4));
		}
		positiveBtn.setText(btnLeft);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onPositive(dialog);
				} else {
					dialog.cancel();
				}
			}
		});
		if (cnt instanceof Activity && !((Activity) cnt).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * Splits content on newline characters and adds one TextView per piece, with 14 dp text, 4 dp
	 * extra line spacing and a 10 dp bottom margin. String.split drops trailing empty pieces, so
	 * "a\nb\n" gives two rows while "a\n\nb" gives three, the middle one empty.
	 */
	public static Dialog showListDialog(Context cnt, String content) {
		View rootView = LayoutInflater.from(cnt).inflate(R.layout.hp, null);
		View close = rootView.findViewById(R.id.ix);
		LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.j9);
		String[] splits = content.split("\\n");
		for (int i = 0; i < splits.length; i++) {
			TextView tv = new TextView(cnt);
			tv.setTextColor(cnt.getResources().getColor(R.color.gc));
			tv.setText(splits[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
			tv.setLineSpacing(DeviceUtils.dpToPx(cnt, 4.0F), 1.0F);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			llp.bottomMargin = DeviceUtils.dpToPx(cnt, 10.0F);
			ll.addView(tv, llp);
		}
		// Fixed at 275 by 285 dp and centered, with a transparent window background so the
		// layout's own background shows; touching outside cancels it.
		final Dialog dialog = new Dialog(cnt, R.style.d0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(rootView);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = DeviceUtils.dpToPx(cnt, 275.0F);
		lp.height = DeviceUtils.dpToPx(cnt, 285.0F);
		window.setAttributes(lp);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// The close view only dismisses; this dialog has no button callbacks.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (cnt instanceof Activity && !((Activity) cnt).isFinishing()) {
			try {
				dialog.show();
			} catch (Exception e) {
			}
		}
		return dialog;
	}

	/**
	 * 对话窗按钮监听器
	 */
	public interface ButtonListener {

		/**
		 * Called on a positive click; the dialogs here do not close themselves in that case, so
		 * the implementation must dismiss the passed dialog.
		 */
		public abstract void onPositive(DialogInterface dialog);

		/**
		 * Called on a negative click; showCustomViewDialog has already cancelled the dialog by
		 * then, showStyledDialog has not.
		 */
		public abstract void onNegative(DialogInterface dialog);
	}

	/**
	 * Receives clicks on showStyledDialog's link text.
	 */
	public interface DismissListener {
		public abstract void onClick(DialogInterface dialog);
	}

}
