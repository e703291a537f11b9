/*
 * Takes a phone number, asks the server whether it is registered, then requests an SMS code with a
 * business id chosen from that answer and reports the sent number and id through a static
 * callback. A submit click runs requestVerifyCode, which validates the number and calls
 * checkRegistration; its result feeds sendVerifyCode, whose success closes any dialogs and
 * notifies the callback. Three server error codes open a captcha dialog, and its result calls
 * sendVerifyCode again with the captcha code and key. The callback must be set through setCallback
 * before a send succeeds, or success goes unreported.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.helper.ClickGuard;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.LoginInputChecker;
import com.zaltatro.fanxing.core.protocol.user.CheckRegisteredProtocol;
import com.zaltatro.fanxing.core.protocol.user.SendMobileCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideoapp.coremodule.login.dialog.CaptchaDialog;

/**
 * @des 根据号码判断新老用户
 */
public class KRPhoneNumberLoginFragment extends BaseFragment implements View.OnClickListener {
	private FXInputEditText phoneInput;
	private LoginInputChecker validator;
	private Button submitButton;
	/**
	 * Stays -1 until the registration check answers, then holds the id of the latest send.
	 */
	private int businessId = -1;
	private Dialog progressDialog;
	private Handler handler;
	private CaptchaDialog captchaDialog;
	/**
	 * Number and id from the most recent captcha-triggering failure, read by the dialog listener
	 * when it retries.
	 */
	private String captchaPhoneNumber;
	private int captchaBusinessId;
	/**
	 * Static, so it is shared by every instance of this fragment and outlives any one of them
	 * until replaced.
	 */
	static CodeSentCallback callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Released again in onDetach.
		validator = new LoginInputChecker(getActivity());
		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bv, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		setOnClick(view, R.id.b4b, this);
		phoneInput = findView(view, R.id.b4e);
		phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		submitButton = findView(view, R.id.jt);
		setOnClick(view, R.id.jt, this);
		phoneInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
			@Override
			public void onTextChanged(String s) {
				// The submit button is enabled only while the field holds text, so clearing the
				// field disables it.
				if (s.length() == 0) {
					setNextEnabled(false);
				} else {
					setNextEnabled(true);
				}
			}
		});
		phoneInput.getEditText().setPadding(0, 0, 0, 0);
		// The keyboard is raised only when the fragment is currently visible to the user.
		if (getUserVisibleHint()) {
			phoneInput.setFocusable(true);
			DisplayUtil.showSoftInput(getContext(), phoneInput);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.jt:
			if (ClickGuard.canClick()) {
				requestVerifyCode();
			}
			break;

		case R.id.b4b:
			if (ClickGuard.canClick()) {
				DisplayUtil.hideSoftInput(getActivity());
			}
			break;
		}
	}

	private void requestVerifyCode() {
		// Trimmed first, so surrounding spaces do not make the checker reject the number.
		String phoneNumber = phoneInput.getText().trim();
		// The progress dialog and network call start only after the number passes the checker.
		if (validator.checkPhoneNumber(phoneNumber)) {
			showProgress();
			checkRegistration(phoneNumber);
		}
	}

	private void checkRegistration(final String phoneNumber) {
		new CheckRegisteredProtocol(getActivity()).check(phoneNumber, 2, new CheckRegisteredProtocol.Callback() {
			@Override
			public void onResult(boolean isreg) {
				// Progress is hidden before the send starts, and the first send does not show it
				// again.
				hideProgress();
				// A registered number uses business id 5 and any other uses 1; both first sends
				// pass null for the captcha code and key.
				if (isreg) {
					businessId = 5;
					sendVerifyCode(phoneNumber, businessId, null, null);
				} else {
					businessId = 1;
					sendVerifyCode(phoneNumber, businessId, null, null);
				}
			}

			@Override
			public void onFail(String errorMsg) {
				hideProgress();
				ToastUtils.showToast(getActivity(), errorMsg);
			}

            @Override
            public void onNetworkError() {
                hideProgress();
                ToastUtils.showToastRes(getActivity(), R.string.wv);
            }
        });
	}

	/**
	 * code and key are null on the first attempt and carry the captcha result on retries.
	 */
	private void sendVerifyCode(final String phoneNumber, final int businessId, String code, String key) {
		SendMobileCodeProtocol sendMobileCodeProtocol = new SendMobileCodeProtocol(getContext());
		sendMobileCodeProtocol.sendCode(phoneNumber, businessId, code, key, new SendMobileCodeProtocol.SendCallback() {

			@Override
			public void onSuccess(int status, int id) {
				// Replies can arrive after the activity is gone or finishing, so all UI work is
				// skipped then.
				if (!isActivityUnavailable()) {
					// Stores the id this send used, so the callback reports the id that actually
					// produced the code.
					KRPhoneNumberLoginFragment.this.businessId = businessId;
					hideProgress();
					// Closes the captcha dialog in case this success came from a captcha retry.
					dismissCaptcha();
					if (callback != null) {
						callback.onCodeSent(phoneNumber, KRPhoneNumberLoginFragment.this.businessId);
					}
				}

			}

			@Override
			public void onFail(int errorcode, String errorMsg) {
				if (!isActivityUnavailable()) {
					// For these three codes the captcha dialog opens; the failure toast is shown
					// in every case.
					if (errorcode == 30709 || errorcode == 20021 || errorcode == 20020) {// 这几个和验证码相关的
						requestCaptcha(phoneNumber, businessId);
					}
					hideProgress();
					ToastUtils.showToast(getActivity(), "获取验证码失败");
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
	 * The dialog and its listener are built once. The listener uses the phone number and business
	 * id from the latest failure, so retries follow the most recent input.
	 */
	private void requestCaptcha(final String phoneNumber, final int businessId) {
		captchaPhoneNumber = phoneNumber;
		captchaBusinessId = businessId;
		if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(getActivity(), new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaResult(String code, String key) {
                    // A result with an empty code or key is dropped and no retry is sent.
                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(key)) {
                        sendVerifyCode(captchaPhoneNumber, captchaBusinessId, code, key);
                        showProgress();
                    }
                }
            });
            captchaDialog.showDialog();
        } else {
            // An existing dialog is reopened only when hidden, so repeated failures do not stack
            // dialogs.
            if (!captchaDialog.isDialogShowing())
                captchaDialog.showDialog();
        }
	}

	private void dismissCaptcha() {
		if (captchaDialog != null) {
			captchaDialog.dismissDialog();
		}
	}

	private boolean isActivityUnavailable() {
		// getActivity is null once the fragment is detached, which also counts as unavailable.
		return getActivity() == null || getActivity().isFinishing();
	}

	@Override
	public void onDetach() {
        super.onDetach();
		if (validator != null) {
			validator.release();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void showProgress() {
		// Created lazily once and made non-cancelable, so the user cannot dismiss it while a
		// request is pending.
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

	void setNextEnabled(boolean nextEnabled) {
		submitButton.setEnabled(nextEnabled);
		// The background switches between two drawables to match the enabled state.
		int drawableId = nextEnabled ? R.drawable.o5 : R.drawable.o4;
		submitButton.setBackground(getResources().getDrawable(drawableId));
	}

	public interface CodeSentCallback {
		void onCodeSent(String phoneNumber, int businessId);
	}

	/**
	 * Replaces any listener set earlier, for all instances.
	 */
	public static void setCallback(CodeSentCallback callback) {
		KRPhoneNumberLoginFragment.callback = callback;
	}

}
