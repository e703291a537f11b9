/*
 * Collects a six-digit SMS code in six one-character boxes and submits it as a login or a
 * registration. Becoming visible reads the login type from KRMainLoginActivity and starts a
 * countdown that CountdownHandler drives by messages; at zero it clears the boxes and notifies the
 * static CountdownListener. On submit, login type 1 goes through verifyMobileCode and then
 * registerWithCode, any other type except -1 goes straight to loginWithCode, and success finishes
 * the host activity. The clipboard is watched by a listener added in onCreate and removed in
 * onDetach, and is also checked from a timer started in onResume. Both fill the boxes from a new
 * clip containing a six-character run of digits.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.helper.ClickGuard;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.LoginInputChecker;
import com.zaltatro.fanxing.core.modul.user.helper.UserLoginHelper;
import com.zaltatro.fanxing.core.protocol.user.SendMobileCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;
import com.zaltatro.shortvideoapp.common.entity.LoginEvent;
import com.zaltatro.shortvideoapp.coremodule.login.KRMainLoginActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @des 校验码页面
 */
public class KRVerificationCodeLoginFragment extends BaseFragment implements View.OnClickListener {

	private TextView countdownText;
	private Button submitButton;
	private LoginInputChecker validator;
	private Dialog progressDialog;
	/**
	 * Loops in findFirstEmptyIndex, getEnteredCode and fillCodeBoxes index codeInputs up to this
	 * count, so it must equal the length of codeInputIds.
	 */
	static int codeLength = 6;
	/**
	 * The order of these ids is the digit order of the assembled code.
	 */
	int[] codeInputIds = {R.id.jv, R.id.jw, R.id.jx, R.id.jy, R.id.jz, R.id.k0};
	List<EditText> codeInputs = new ArrayList<>();
	/**
	 * Stays -1 until the page first becomes visible; performLogin does nothing while it is -1.
	 */
	private int loginType = -1;
	/**
	 * Index of the first empty box, or -1 when all are filled; set by the text watcher and moved
	 * back by the delete key.
	 */
	private int focusIndex = -1;
	TextWatcher codeWatcher;
	private CountdownHandler countdownHandler;

	/**
	 * Static and shared by all instances; invoked when the countdown reaches zero.
	 */
	private static CountdownListener callback = null;
	/**
	 * 上一次粘贴板里的内容
	 */
	static String lastClipText = "";
	/**
	 * 粘贴板监听器
	 */
	ClipboardManager.OnPrimaryClipChangedListener clipListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		validator = new LoginInputChecker(getActivity());
		countdownHandler = new CountdownHandler(this);
		// Registered before any view exists; fillCodeBoxes relies on codeInputs being populated by
		// then.
		registerClipListener();
		// Seeds the last-seen clip with the current clipboard, so text already there when the page
		// opens is not treated as a new code.
		lastClipText = readClipboardText();
	}

	public void onEventMainThread(LoginEvent msg) {// 清除输入状态
		clearCodeInputs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bw, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 当前界面可见
			StatisticsUtil.onEvent("dk_login_phone_show");
			// Re-read on every show, so it follows the latest registration result; startCountdown
			// then restarts the tick chain.
			loginType = KRMainLoginActivity.loginType;
			startCountdown();
		}
	}

	private void initViews(View view) {
		setOnClick(view, R.id.ju, this);
		countdownText = findView(view, R.id.k2);
		submitButton = findView(view, R.id.k1);
		setSubmitEnabled(false);
		setOnClick(view, R.id.k1, this);
		codeWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// One watcher serves all six boxes: after any edit focus moves to the first empty
				// box, e.g. with boxes 0 to 2 filled focus goes to 3; with none empty submit is
				// enabled and the keyboard hidden.
				int focusIndex = findFirstEmptyIndex();
				if (focusIndex != -1) {
					codeInputs.get(focusIndex).requestFocus();
					setSubmitEnabled(false);
				} else {
					setSubmitEnabled(true);
					DisplayUtil.hideSoftInput(getActivity());
				}
				KRVerificationCodeLoginFragment.this.focusIndex = focusIndex;
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		codeInputs.clear();
		for (int codeInputId : codeInputIds) {
			EditText input = findView(view, codeInputId);
			codeInputs.add(input);
			input.addTextChangedListener((codeWatcher));
			input.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On delete, e.g. with all six filled focusIndex is -1, becomes 5 and box 5 is
					// cleared; the watcher then sets 5, so the next delete clears box 4.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (focusIndex > 0) {// 如果当前焦点index不是头部，向删除方向
							// 移动一次焦点
							focusIndex--;
						}
						if (focusIndex < 0) {// 若拿到的index不是有效值，设置为最后一个，说明输完了，删除最后一个
							// 如果不为空，则删除最后一个文本
							focusIndex = codeInputs.size() - 1;
						}
						// 此时focusindex值一定为有效值
						codeInputs.get(focusIndex).setText("");
					}
					// Returning false lets the box still handle the key itself.
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.k1:
			if (ClickGuard.canClick()) {
				submitLogin();
			}
			break;
		case R.id.ju:
			if (ClickGuard.canClick()) {
				DisplayUtil.hideSoftInput(getActivity());
			}
			break;

		}
	}

	private void submitLogin() {
		// The number comes from a static field on the login activity and is validated again
		// together with the code.
		String phoneNumber = KRMainLoginActivity.phoneNumber;
		String validateCode = getEnteredCode();
		if (validator.checkPhoneNumber(phoneNumber) && validator.checkVerifyCode(validateCode)) {
			performLogin(phoneNumber, validateCode);
		}
	}

	private void performLogin(String phoneNumber, String validCode) {
		// With no login type known, submit shows no progress and sends nothing.
		if (loginType != -1) {
			showProgress();
			if (loginType == 1) {// 新用户
				verifyMobileCode(phoneNumber, validCode);
			} else {// 老用户直接进行登录
				loginWithCode(phoneNumber, validCode);
			}
		}
	}

	/**
	 * 老用户登录
	 */
	private void loginWithCode(final String phoneNumber, final String validCode) {
		UserLoginHelper.loginByVerifyCode(getActivity(), phoneNumber, validCode, new UserCallback() {
			@Override
			public void onSuccess(UserInfo state) {
				if (!isActivityUnavailable()) {
					// 标记上一次登陆方式
					PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY",
							"LAST_FAST_LOGIN_VALUE");
					hideProgress();
					ToastUtils.showToast(getActivity(), "登录成功");
					// Finishing the host activity ends the login flow after success.
					getActivity().finish();
				}
			}

			@Override
			public void onFail(int error_code, String msg, String log_id) {
				if (!isActivityUnavailable()) {
					hideProgress();
					ToastUtils.showToast(getActivity(), msg);
				}
			}

            @Override
            public void onNetworkError() {
                if (!isActivityUnavailable()) {
                    hideProgress();
                    ToastUtils.showToastRes(getActivity(), R.string.yt);
                }
            }
        });
	}

	/**
	 * 新用户验证验证码，然后注册
	 */
	private void verifyMobileCode(final String phoneNumber, final String validCode) {
		SendMobileCodeProtocol mKugouSendMobileCodeProtocol = new SendMobileCodeProtocol(
				getContext());
		// loginType is passed as the business id for verification.
		mKugouSendMobileCodeProtocol.verifyCode(phoneNumber, loginType, validCode, new SendMobileCodeProtocol.VerifyCallback() {

			@Override
			public void onSuccess() {
				if (!isActivityUnavailable()) {
					// Progress stays up through registration and is hidden in its callbacks.
					registerWithCode(phoneNumber, validCode);
				}
			}

			@Override
			public void onFail(String errorMsg) {
				if (!isActivityUnavailable()) {
					hideProgress();
					// Falls back to a string resource when the server sends no message.
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtils.showToast(getActivity(), errorMsg);
					} else {
						ToastUtils.showToastRes(getActivity(), R.string.yn);
					}
				}
			}

            @Override
            public void onNetworkError() {
                if (!isActivityUnavailable()) {
                    hideProgress();
                    ToastUtils.showToastRes(getActivity(), R.string.yt);
                }
            }
        });
	}

	private void registerWithCode(String phoneNumber, String password) {
		// The verified code is forwarded in the parameter named password.
		UserLoginHelper.registerByVerifyCode(getActivity(), phoneNumber, password, Md5Utils.encrypt(""), "", -1,
				new UserCallback() {
                    @Override
                    public void onSuccess(UserInfo state) {
                        if (!isActivityUnavailable()) {
                            hideProgress();
                            // 标记上一次登陆方式
                            PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY",
                                    "LAST_FAST_LOGIN_VALUE");
                            ToastUtils.showToast(getActivity(), "注册成功");
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFail(int error_code, String msg, String log_id) {
                        if (!isActivityUnavailable()) {
                            hideProgress();
                            ToastUtils.showToast(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isActivityUnavailable()) {
                            hideProgress();
                            ToastUtils.showToastRes(getActivity(), R.string.yt);
                        }
                    }
                });
	}

	private boolean isActivityUnavailable() {
		return getActivity() == null || getActivity().isFinishing();
	}

	@Override
	public void onDetach() {
        super.onDetach();
		if (validator != null) {
			validator.release();
		}
		if (countdownHandler != null) {
			// Drops pending countdown messages so no tick runs after detach.
			countdownHandler.removeCallbacksAndMessages(null);
		}
		unregisterClipListener();
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = DialogUtil.createProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Scans left to right and returns the first empty box, or -1 when every box has text.
	 */
	private int findFirstEmptyIndex() {
		int ret = -1;
		for (int i = 0; i < codeLength; i++) {
			EditText input = codeInputs.get(i);
			if (input.getText().length() == 0) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Empty boxes add nothing, so a half-filled set yields a shorter string, e.g. "123", which the
	 * checker then judges.
	 */
	private String getEnteredCode() {
		String ret = "";
		for (int i = 0; i < codeLength; i++) {
			EditText input = codeInputs.get(i);
			ret += input.getText().toString();
		}
		return ret;
	}

	private void fillCodeBoxes(String code) {
		// Only an exactly six-character string fills the boxes, so the empty result of a failed
		// extraction changes nothing; each setText also fires the watcher.
		if (code.length() == 6) {
			char[] codelist = code.toCharArray();
			for (int i = 0; i < codeLength; i++) {
				EditText input = codeInputs.get(i);
				input.setText(String.valueOf(codelist[i]));
				if (i == codeLength - 1) {
					// Puts the cursor after the single character in the last box.
					input.setSelection(1);
				}
			}
		}

	}

	void setSubmitEnabled(boolean nextEnabled) {
		submitButton.setEnabled(nextEnabled);
		int drawableId = nextEnabled ? R.drawable.o5 : R.drawable.o4;
		submitButton.setBackground(getResources().getDrawable(drawableId));
	}

	void startCountdown() {
		// Message 1 starts or restarts the tick chain without resetting the remaining seconds.
		countdownHandler.sendEmptyMessage(1);
	}

	public static void setCallback(CountdownListener callback) {
		KRVerificationCodeLoginFragment.callback = callback;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void resetInputs() {
		clearCodeInputs();
	}

	void clearCodeInputs() {
		for (EditText text : codeInputs) {
			text.setText("");
		}
	}

	private static class CountdownHandler extends Handler {
		/**
		 * Reset to 60 only when the count reaches zero, so restarting mid-countdown continues from
		 * the current value.
		 */
		private int secondsLeft = 60;
		WeakReference<KRVerificationCodeLoginFragment> fragmentRef;

		public CountdownHandler(KRVerificationCodeLoginFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			KRVerificationCodeLoginFragment mFragment = fragmentRef.get();
			// A weak reference keeps the handler from holding the fragment; messages are ignored
			// once it is gone or its activity is finishing.
			if (mFragment != null && mFragment.getActivity() != null && !mFragment.getActivity().isFinishing()) {
				switch (msg.what) {
				case 1:
					// Pending ticks are removed before the immediate tick, so repeated starts
					// never run two chains.
					removeMessages(2);
					sendEmptyMessage(2);
					break;
				case 2:
					// From 60 the first tick shows 59 at once; each later tick comes a second
					// after the previous, and the tick reaching 0 sends message 0.
					secondsLeft--;
					sendEmptyMessage(-1);
					if (secondsLeft <= 0) {
						sendEmptyMessage(0);
					} else {
						removeMessages(2);
						sendEmptyMessageDelayed(2, 1000);
					}
					break;
				case 0:
					// The boxes are cleared only when a listener is set.
					secondsLeft = 60;
					if (callback != null) {
						// 倒计时结束，清空已输入的验证码
						mFragment.resetInputs();
						callback.onCountdownFinished();
					}
					break;
				case -1:
					String str = "没有收到？重发" + "(" + secondsLeft + ")s";
					mFragment.countdownText.setText(str);
					break;
				}
			}
		}
	}

	public interface CountdownListener {
		void onCountdownFinished();
	}

	/**
	 * 从文本中取出最后一段 6 位长的数字串
	 */
	public static String extractSixDigitCode(String str) {
		// Matches runs of digits and dots; every run of exactly six characters replaces the
		// previous match, so the last one wins, e.g. "123456 then 654321" gives "654321", and no
		// match gives "".
		Pattern continuousNumberPattern = Pattern.compile("[0-9\\.]+");
		Matcher m = continuousNumberPattern.matcher(str);
		String dynamicPassword = "";
		while (m.find()) {
			if (m.group().length() == 6) {
				dynamicPassword = m.group();
			}
		}
		return dynamicPassword;
	}

	private void startClipboardPolling() {// 用定时检查剪贴板
		// A one-second timer whose tick checks the clipboard; exceptions from that check are
		// swallowed.
		CountDownTimer cdt = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilfinished) {
				// 忽略读取剪贴板时的异常
				try{
					checkClipboardCode();
				}catch (Exception e){

				}
			}

			@Override
			public void onFinish() {

			}
		};
		cdt.start();
	}

	public void checkClipboardCode() {
		//获取剪贴板内容，若发现变换，提取验证码
		String pasteString = readClipboardText();
		// Acts only on changed text, and records it even when no code is found, so the same clip
		// is never parsed twice.
		if (!lastClipText.equals(pasteString)) {
			String codeString = extractSixDigitCode(pasteString);
			fillCodeBoxes(codeString);
			lastClipText = pasteString;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startClipboardPolling();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public String readClipboardText() {
		// Needs an attached activity, since getActivity is dereferenced directly.
		ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads only the first item of the primary clip and returns "" when there is no clip or
		// its text is empty.
		if (cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClip().getItemCount() > 0) {
			CharSequence addedText = cmb.getPrimaryClip().getItemAt(0).getText();
			String addedTextString = String.valueOf(addedText);
			if (!TextUtils.isEmpty(addedTextString)) {
				return addedTextString;
			}
		}
		return "";
	}

	/*
	 * 注册监听事件
	 */
	public void registerClipListener() {
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Each clipboard change runs the same check as the timer.
		clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			public void onPrimaryClipChanged() {
				//粘贴板变化监听
				checkClipboardCode();
			}
		};
		clipboard.addPrimaryClipChangedListener(clipListener);
	}

	/*
	 * 清除监听
	 */
	public void unregisterClipListener() {
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Removes the listener added in registerClipListener.
		clipboard.removePrimaryClipChangedListener(clipListener);
	}
}
