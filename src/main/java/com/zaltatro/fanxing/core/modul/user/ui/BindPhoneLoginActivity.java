/*
 * Binds a phone number to the account and password passed in the intent, then logs in with an SMS
 * code. The phone and code listeners enable submit only while the phone is eleven digits and a
 * code is present. The get-code button sends an SMS request, and on success the button switches to
 * a 60-second countdown driven by a main-looper Handler. Some failure codes open a CaptchaDialog,
 * whose onSubmit resends the request with the captcha values and shows a hint popup over the
 * dialog. The flags isSendingCode and isSubmitting block a second request while one is pending,
 * and the callbacks return early once the activity is finishing.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;
import com.zaltatro.shortvideoapp.coremodule.login.captcha.CaptchaDialog;

/**
 * 绑定手机号登录页面。
 */
public class BindPhoneLoginActivity extends BaseUIActivity implements View.OnClickListener, CaptchaDialog.OnSubmitListener {
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private Button getCodeButton;
    private Button submitButton;

    /**
     * Created lazily by startCountdown and reused for every later countdown; finish removes their
     * pending posts.
     */
    private Handler countdownHandler;
    private Runnable countdownRunnable;
    /**
     * Seconds left before the get-code button is re-enabled. It is reset to 60 whenever
     * updateCodeButton(false) starts a countdown and lowered by one each second by
     * countdownRunnable.
     */
    private int countdownSeconds = 60;

    /**
     * Holds the last phone text that passed isValidPhone in the phone listener. requestSmsCode and
     * submitBind send this value rather than reading the input again.
     */
    private String phoneNumber;
    private PopupWindow codePopup;
    /**
     * Created on the first failure that calls for a captcha and reused afterwards. Whether it is
     * showing decides if showCodePopup does anything.
     */
    private CaptchaDialog smsDialogHelper;
    private SendMobileCodeRequest smsRequest;
    /**
     * Set before a code request is sent and cleared in each callback, so taps on the get-code
     * button while a request is pending are ignored.
     */
    private boolean isSendingCode;
    /**
     * Guards submitBind against double submission; setSubmitting reflects the same state on the
     * button.
     */
    private boolean isSubmitting;
    /**
     * Taken from the "account" and "passwd" extras and passed unchanged to the SMS-code login.
     */
    private String accountForBind;
    private String passwdForBind;

    @Override
    protected boolean shouldSetupSlidingMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc);
        initTitleBar(true);

        accountForBind = getIntent().getStringExtra("account");
        passwdForBind = getIntent().getStringExtra("passwd");
        // Without either credential the bind request cannot be built, so a toast is shown and the
        // activity is finished.
        if (TextUtils.isEmpty(accountForBind) || TextUtils.isEmpty(passwdForBind)) {
            showToast("数据异常，请返回重新输入帐号密码");
            finish();
        }

        TextView topRightView = new TextView(this);
        topRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        topRightView.setTextColor(getResources().getColor(R.color.e2));
        topRightView.setPadding(0, 0, 30, 0);
        topRightView.setText("遇到问题");
        topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.setTopRightView(topRightView);

        phoneInput = (FXInputEditText) findView(R.id.ac2);
        codeInput = (FXInputEditText) findView(R.id.ac4);
        getCodeButton = (Button) findView(R.id.ac6);
        submitButton = (Button) findView(R.id.ac7);

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Submit is enabled only when the new phone text is valid and a code is already entered;
        // every other case disables it. Example: typing the eleventh digit with a code present
        // enables the button, and deleting one digit disables it again.
        phoneInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                boolean isValidPhone = BindPhoneLoginActivity.this.isValidPhone(text);
                boolean canSubmit = false;
                if (isValidPhone) {
                    BindPhoneLoginActivity.this.phoneNumber = text;
                    String code = BindPhoneLoginActivity.this.codeInput.getText();
                    if (!TextUtils.isEmpty(code)) {
                        BindPhoneLoginActivity.this.submitButton.setEnabled(true);
                        canSubmit = true;
                    }
                }
                if (!canSubmit) {
                    BindPhoneLoginActivity.this.submitButton.setEnabled(false);
                }
            }
        });

        // Mirrors the phone listener. A non-empty code plus a valid phone enables submit;
        // otherwise an enabled button is turned off.
        codeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!TextUtils.isEmpty(text)) {
                    String phone = BindPhoneLoginActivity.this.phoneInput.getText();
                    if (BindPhoneLoginActivity.this.isValidPhone(phone)) {
                        BindPhoneLoginActivity.this.submitButton.setEnabled(true);
                        return;
                    }
                }
                if (BindPhoneLoginActivity.this.submitButton.isEnabled()) {
                    BindPhoneLoginActivity.this.submitButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Removing all pending posts stops the countdown runnable from touching the button after the
     * activity has gone.
     */
    @Override
    public void finish() {
        super.finish();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The get-code button always starts without captcha values; those arrive only through
        // onSubmit.
        if (id == R.id.ac6) {
            requestSmsCode(null, null);
        } else if (id == R.id.ac7) {
            submitBind();
        }
    }

    /**
     * Passing true restores the idle label and enables the button. Passing false disables it,
     * recolours it from R.color.hm and starts the 60-second cooldown.
     */
    private void updateCodeButton(boolean isEnabled) {
        if (getCodeButton == null) {
            return;
        }
        if (isEnabled) {
            getCodeButton.setEnabled(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setTextColor(getResources().getColor(R.color.hr));
            return;
        }

        // Reset before formatting so the first label reads 60s; the runnable lowers it to 59 one
        // second later.
        countdownSeconds = 60;
        getCodeButton.setEnabled(false);
        getCodeButton.setText("重新获取" + countdownSeconds + "s");
        getCodeButton.setTextColor(getResources().getColor(R.color.hm));
        startCountdown();
    }

    /**
     * Builds the Handler on the main looper so the runnable can update the button, then posts the
     * first tick one second out. Each tick decrements the count and reposts itself while it stays
     * positive. When the count reaches 0, after 60 ticks, it calls updateCodeButton(true), which
     * ends the chain.
     */
    private void startCountdown() {
        if (countdownHandler == null) {
            countdownHandler = new Handler(Looper.getMainLooper());
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        getCodeButton.setText("重新获取" + countdownSeconds + "s");
                        countdownHandler.postDelayed(this, 1000L);
                    } else {
                        updateCodeButton(true);
                    }
                }
            };
        }
        countdownHandler.postDelayed(countdownRunnable, 1000L);
    }

    /**
     * Sends the SMS code request for phoneNumber, with the optional captcha token and code from
     * the dialog. It stops early on an invalid number or while a request is already pending.
     */
    private void requestSmsCode(String token, String captchaCode) {
        if (!isValidPhone(phoneNumber)) {
            showToast("请输入有效的手机号");
            return;
        }
        // Created once and reused for later sends, including captcha retries.
        if (smsRequest == null) {
            smsRequest = new SendMobileCodeRequest(this);
        }
        if (isSendingCode) {
            return;
        }
        isSendingCode = true;
        smsRequest.sendMobileCode(phoneNumber, 2, token, captchaCode, new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int loginType, int verifyType) {
                // The finishing check comes first, so no toast or view update runs against a
                // closing activity.
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSendingCode = false;
                BindPhoneLoginActivity.this.showToast("验证码已发送");
                // Success closes both the hint popup and the captcha dialog, then starts the
                // resend countdown.
                BindPhoneLoginActivity.this.dismissCodePopup();
                if (BindPhoneLoginActivity.this.smsDialogHelper != null) {
                    BindPhoneLoginActivity.this.smsDialogHelper.dismiss();
                }
                BindPhoneLoginActivity.this.updateCodeButton(false);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSendingCode = false;
                String message = errMsg;
                if (TextUtils.isEmpty(message)) {
                    message = "获取验证码失败";
                }
                BindPhoneLoginActivity.this.showToast(message);
                // Only the listed error codes open the captcha dialog; other failures just show
                // the message. The hint popup is dismissed in either case.
                if (errCode == 30709 || errCode == 20021 || errCode == 20020) {
                    BindPhoneLoginActivity.this.showSmsDialog();
                }
                BindPhoneLoginActivity.this.dismissCodePopup();
            }

            @Override
            public void onNoNetwork() {
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSendingCode = false;
                BindPhoneLoginActivity.this.showToastRes(R.string.t2);
                BindPhoneLoginActivity.this.dismissCodePopup();
            }
        });
    }

    /**
     * Accepts exactly eleven digits. Ten digits, or any non-digit character, fail; null and empty
     * return false before the regex runs.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^\\d{11}$");
    }

    /**
     * Logs in with the stored account, password, phoneNumber and the entered code, passing null
     * for the two captcha arguments. On success it sets RESULT_OK and finishes. On failure or
     * cancel it clears the flag and restores the button.
     */
    private void submitBind() {
        if (isSubmitting) {
            return;
        }
        String code = codeInput.getText();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入短信验证码");
            return;
        }
        isSubmitting = true;
        setSubmitting(true);
        UserHelper.loginByAccountWithSmsCode(this, accountForBind, passwdForBind, null, null, phoneNumber, code, new UserCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSubmitting = false;
                BindPhoneLoginActivity.this.setResult(RESULT_OK);
                BindPhoneLoginActivity.this.finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg, String exceptionMsg) {
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSubmitting = false;
                if (!TextUtils.isEmpty(errMsg)) {
                    BindPhoneLoginActivity.this.showToast(errMsg);
                }
                // Passing the now-false flag restores the label and re-enables the button only if
                // the inputs are still valid.
                BindPhoneLoginActivity.this.setSubmitting(BindPhoneLoginActivity.this.isSubmitting);
            }

            @Override
            public void onCancel() {
                if (BindPhoneLoginActivity.this.isFinishing()) {
                    return;
                }
                BindPhoneLoginActivity.this.isSubmitting = false;
                BindPhoneLoginActivity.this.showToastRes(R.string.t2);
                BindPhoneLoginActivity.this.setSubmitting(BindPhoneLoginActivity.this.isSubmitting);
            }
        });
    }

    /**
     * True shows the busy label and disables the button. False restores the label but enables the
     * button only when phone and code are valid; with invalid inputs it stays disabled from the
     * busy state.
     */
    private void setSubmitting(boolean isSubmitting) {
        if (isSubmitting) {
            submitButton.setText("绑定中...");
            submitButton.setEnabled(false);
        } else {
            submitButton.setText("确定");
            String phone = phoneInput.getText();
            String code = codeInput.getText();
            if (isValidPhone(phone) && !TextUtils.isEmpty(code)) {
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * The first call creates the dialog with this activity as its submit listener and shows it.
     * Later calls reshow the same instance only if it is hidden.
     */
    private void showSmsDialog() {
        if (smsDialogHelper == null) {
            smsDialogHelper = new CaptchaDialog(this, this);
            smsDialogHelper.show();
            return;
        }
        if (!smsDialogHelper.isShowing()) {
            smsDialogHelper.show();
        }
    }

    @Override
    public void onSubmit(String imageUrl, String captchaCode) {
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(captchaCode)) {
            return;
        }
        requestSmsCode(imageUrl, captchaCode);
        showCodePopup();
    }

    /**
     * Does nothing unless the captcha dialog is showing and returns a Dialog. The popup is built
     * once, non-focusable and non-touchable so input stays with the dialog. It is placed at the
     * bottom of the dialog's decor view, offset vertically by 20dp converted to pixels.
     */
    private void showCodePopup() {
        if (smsDialogHelper == null || !smsDialogHelper.isShowing()) {
            return;
        }
        if (codePopup == null) {
            codePopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View contentView = View.inflate(this, R.layout.k3, null);
            codePopup.setContentView(contentView);
            codePopup.setFocusable(false);
            codePopup.setTouchable(false);
            codePopup.setOutsideTouchable(false);
            codePopup.setBackgroundDrawable(new BitmapDrawable());
        }
        Dialog dialog = smsDialogHelper.getDialog();
        if (dialog == null) {
            return;
        }
        View decorView = dialog.getWindow().getDecorView();
        int yOffset = DeviceUtils.dpToPx(this, 20.0F);
        codePopup.showAtLocation(decorView, Gravity.BOTTOM, 0, -yOffset);
    }

    /**
     * Called from every send-code callback, so the hint never outlives the request it accompanied.
     */
    private void dismissCodePopup() {
        if (codePopup != null && codePopup.isShowing()) {
            codePopup.dismiss();
        }
    }
}
