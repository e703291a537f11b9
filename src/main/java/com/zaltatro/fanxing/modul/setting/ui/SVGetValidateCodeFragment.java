/*
 * Verifies the user's current phone number by SMS code before the number is changed. The phone
 * comes from the KEY_USER_PHONE argument. The send button requests a code, and on success it
 * starts a 30-second countdown through CountdownHandler and listens for the SMS to fill in the
 * code automatically. Three specific failure codes open a captcha dialog whose submit sends the
 * request again with the captcha and session. Submit checks the code with the server; on success
 * it opens SVBindPhoneFragment inside SVCommonFragmentActivity with the old phone and code, sets
 * RESULT_OK and closes this page.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.login.captcha.CaptchaDialog;

import java.lang.ref.WeakReference;

public class SVGetValidateCodeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tipText;
    private FXInputEditText codeInput;
    private Button sendCodeButton;
    private Button submitButton;
    private String phone;
    /**
     * Holds only a weak reference to the fragment, so pending countdown messages do not keep a
     * closed fragment alive.
     */
    private CountdownHandler countdownHandler = null;
    /**
     * Seconds left in the resend countdown, reset to 30 each time the countdown finishes.
     */
    private int countdownSeconds = 30;
    private PopupWindow loadingPopup;
    private SmsCodeHelper validator;
    private CaptchaDialog captchaDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getArguments().getString("KEY_USER_PHONE", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils2.showToast(getContext(), "数据有错误，将关闭页面");
            // finish() does not stop this method, so the validator and handler are still created
            // below.
            getActivity().finish();
        }
        validator = new SmsCodeHelper(getActivity());
        countdownHandler = new CountdownHandler(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipText = findView(view, R.id.b1x);
        codeInput = findView(view, R.id.b1y);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        sendCodeButton = bindClick(view, R.id.b1z, this);
        bindClick(view, R.id.b1w, this);
        submitButton = bindClick(view, R.id.b20, this);
        // Submit is enabled only while the code field is not empty; submitButton is assigned just
        // above, before any text event can arrive.
        codeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String s) {
                if (s.length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
        codeInput.getEditText().setPadding(0, 0, 0, 0);
        updateTexts();
    }


    private void updateTexts() {
        tipText.setText(R.string.acc);
        submitButton.setText(R.string.acr);
    }


    @Override
    public void onClick(View v) {
        // A click that the throttle rejects is dropped completely, including the keyboard-hide
        // case.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        switch (v.getId()) {
            case R.id.b20:
                submitValidation();
                break;
            case R.id.b1z:
                String phone = this.phone;
                if (validator.isValidPhone(phone)) {
                    // The first request is sent without a captcha; only showCaptchaDialog supplies
                    // a captcha and session later.
                    sendCodeWithCaptcha(phone, null, null);
                }
                break;
            case R.id.b1w:
                DeviceUtils.hideSoftInput(getActivity());
                break;
        }

    }


    private void submitValidation() {
        DeviceUtils.hideSoftInput(getActivity());
        String phone = this.phone;
        // The code is trimmed before the empty check, so input made only of spaces counts as
        // empty.
        String code = codeInput.getText().trim();
        if (!validator.isValidPhone(phone)) {
            return;
        }
        if (!validator.checkNotEmpty(code)) {
            return;
        }
        sendCode(phone, code);
    }

    private void sendCode(final String phone, final String code) {
        showLoading();
        // Uses the same 4 as the send request in sendCodeWithCaptcha. Each callback returns at
        // once if the host is gone, so no view is touched after the page closes.
        new SendMobileCodeRequest(getContext()).checkMobileCode(phone, 4, code, new SendMobileCodeRequest.MobileVerifyCallback() {
            @Override
            public void onSuccess() {
                if (isHostInvalid()) {
                    return;
                }

                refreshOnVisible();
                // The 6 and the title go to the bind-phone page, together with the verified phone
                // and code, as KEY_FROM_SOURCE and the old-number extras.
                jumpToBindPhone(6, "更换手机号", phone, code);
            }

            @Override
            public void onFailure(String message) {
                if (isHostInvalid()) {
                    return;
                }

                refreshOnVisible();
                if (TextUtils.isEmpty(message)) {
                    message = "验证手机号失败";
                }
                ToastUtils2.showToast(getActivity(), message);
            }

            @Override
            public void onNoNetwork() {
                if (isHostInvalid()) {
                    return;
                }

                refreshOnVisible();
                ToastUtils2.showToastRes(getActivity(), R.string.yt);
            }
        });
    }


    private void jumpToBindPhone(int fromSource, String title, String phone, String code) {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", title);
        intent.putExtra("KEY_FROM_SOURCE", fromSource);
        intent.putExtra("KEY_OLD_PHONE_NUMBER", phone);
        intent.putExtra("KEY_OLD_VALIDATE_CODE", code);
        startActivity(intent);
        // The result is set before finish so that the caller of this page receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    private void sendCodeWithCaptcha(final String phone, final String captcha,
                                     final String captchaToken) {

        showLoading();
        new SendMobileCodeRequest(getContext()).sendMobileCode(phone, 4, captcha,
                captchaToken, new SendMobileCodeRequest.SendCodeCallback() {

                    // The callbacks use this check instead of isHostInvalid, and return early when
                    // the activity is gone or closing.
                    private boolean userNotAvailable() {
                        return getActivity() == null || getActivity().isFinishing();
                    }

                    @Override
                    public void onSuccess(int judge, int statusCode) {
                        if (userNotAvailable()) return;
                        refreshOnVisible();
                        dismissCaptcha();

                        ToastUtils2.showToastRes(getActivity(),
                                R.string.adg);
                        // The received SMS text is written into the code field, as long as the
                        // field has been bound.
                        validator.listenForSms(countdownHandler, new SmsCodeHelper.SmsCallback() {

                            @Override
                            public void onCodeReceived(String message) {
                                if (codeInput != null) {
                                    codeInput.setText(message);
                                }
                            }
                        });
                        sendCodeButton.setEnabled(false);
                        // Message 1 starts the countdown chain in CountdownHandler.
                        countdownHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        if (userNotAvailable()) return;
                        if (TextUtils.isEmpty(error)) {
                            error = "获取验证码失败";
                        }
                        ToastUtils2.showToastGravity(getActivity(), error, Gravity.CENTER);
                        // Only these three codes bring up the captcha dialog; every failure shows
                        // the toast.
                        if (code == 30709 || code == 20021 || code == 20020) {
                            showCaptchaDialog(phone);
                        }
                        refreshOnVisible();
                    }

                    @Override
                    public void onNoNetwork() {
                        if (userNotAvailable()) return;
                        refreshOnVisible();
                        ToastUtils2.showToastRes(getActivity(), R.string.yt);
                    }

                });
    }

    private void showCaptchaDialog(final String phone) {
        // The dialog is created once, so its listener keeps the phone from the first call. Later
        // calls only show it again if it is hidden.
        if (captchaDialog == null) {
            captchaDialog = new CaptchaDialog(getActivity(), new CaptchaDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String captcha, String session) {
                    // 开始验证
                    if (!TextUtils.isEmpty(captcha) && !TextUtils.isEmpty(session)) {
                        // The session is sent as the captcha token, and the dialog is dismissed by
                        // the success callback.
                        sendCodeWithCaptcha(phone, captcha, session);
                        showLoading();
                    }
                }
            });
            captchaDialog.show();
        } else {
            if (!captchaDialog.isShowing()) {
                captchaDialog.show();
            }
        }
    }

    private void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
        }
    }

    private void showLoading() {
        // The popup is created lazily on the first call and reused afterwards; it is neither
        // focusable nor touchable.
        if (loadingPopup == null) {
            this.loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingPopup.setContentView(View.inflate(getActivity(), R.layout.k3,
                    null));
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * Called by each request callback to dismiss the popup, but only if it is showing.
     */
    private void refreshOnVisible() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Runs the resend countdown as a chain of messages. Message 1 disables the button and posts 2
     * at once. Message 2 decrements the seconds, posts -1 to update the label, and then posts
     * either 0 or another 2 after 1000ms. Message 0 re-enables the button and resets the count.
     * Starting from 30, the label reads 29s, 28s and so on, one step per second. At 0 both -1 and
     * 0 are queued in that order, so the label shows 0s and then the a59 text.
     */
    private static class CountdownHandler extends Handler {

        WeakReference<SVGetValidateCodeFragment> fragmentRef;

        public CountdownHandler(SVGetValidateCodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SVGetValidateCodeFragment fragment = fragmentRef.get();
            // Once the fragment is collected or its activity is closing, the message is dropped
            // and no further 2 is posted, which ends the chain.
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    fragment.sendCodeButton.setEnabled(true);
                    fragment.countdownSeconds = 30;
                    fragment.sendCodeButton.setText(fragment.getResources().getString(R.string.a59));
                    break;
                case -1:
                    fragment.sendCodeButton.setText(fragment.getResources().getString(R.string.a5a) + fragment.countdownSeconds + "s");
                    break;
                case 1:
                    fragment.sendCodeButton.setEnabled(false);
                    // Clearing pending ticks first keeps two chains from running at once if
                    // message 1 arrives again.
                    fragment.countdownHandler.removeMessages(2);
                    fragment.countdownHandler.sendEmptyMessage(2);
                    break;
                case 2:
                    fragment.countdownSeconds -= 1;
                    fragment.countdownHandler.sendEmptyMessage(-1);
                    if (fragment.countdownSeconds <= 0) {
                        fragment.countdownHandler.sendEmptyMessage(0);
                    } else {
                        // Any stray pending tick is removed, so only one delayed tick stays
                        // queued.
                        fragment.countdownHandler.removeMessages(2);
                        fragment.countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
