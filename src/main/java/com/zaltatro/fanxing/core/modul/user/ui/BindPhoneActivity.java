/*
 * Lets a signed-in user bind a phone number to the account by entering the number, an SMS code and
 * a password. The send-code button asks the server for an SMS code; if the server demands an image
 * captcha, a dialog fetches one and resends with the typed answer and the image's key, while a
 * loading popup covers the wait. After a successful send, SmsCodeHelper watches for the incoming
 * SMS and fills the code field, and CountdownHandler locks the button for a timed countdown. The
 * submit button hashes the password and calls one of two bind requests depending on the session's
 * login type, falling back from the second to the first for some error codes.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.UserBindProtocol;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Static and shared by all instances; onCreate reads the int extra under whatever key this
     * holds at that moment, defaulting extraValue to -1.
     */
    public static String extraKey = "";
    private Button sendCodeButton;
    private Button submitButton;
    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private FXInputEditText passwordInput;
    private boolean isFromZmAuth;
    private int source;
    private int extraValue = -1;
    private SmsCodeHelper smsCodeHelper = null;
    private Handler handler = null;
    /**
     * Seconds left before the send-code button unlocks; decremented by message 2 and put back to
     * 60 by message 0 of CountdownHandler.
     */
    private int countdown = 60;
    private VerifyCodeProtocol verifyCodeProtocol = null;
    private Dialog captchaDialog = null;
    private EditText captchaInput = null;
    private ImageView captchaImage = null;
    /**
     * Last image captcha fetched; its mVerifyKey goes with the typed captcha answer so the server
     * can match it to the image shown.
     */
    private ImgVerifyCode imgVerifyCode = null;
    /**
     * Set while a captcha fetch is in flight so repeated taps or error retries don't start a
     * second request; every callback clears it.
     */
    private boolean isRequestingCaptcha = false;
    private PopupWindow loadingPopup = null;
    private ImageView clearBtn = null;
    private boolean isFromChatAlert = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.kd);
        this.smsCodeHelper = new SmsCodeHelper(getActivity());
        // Read before initViews because initViews checks source to decide whether to show the skip
        // button.
        this.source = getIntent().getIntExtra("source", -1);
        initViews();
        this.isFromChatAlert = getIntent().getBooleanExtra("is_from_chat_alert", false);
        this.isFromZmAuth = getIntent().getBooleanExtra("is_from_zmauth_source", false);
        this.extraValue = getIntent().getIntExtra(extraKey, -1);
    }

    private void initViews() {
        this.handler = new CountdownHandler(this);
        this.phoneInput = (FXInputEditText) findViewById(R.id.ac8);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, so the phone and code fields open a numeric
        // keyboard.
        this.phoneInput.getEditText().setInputType(2);
        this.codeInput = (FXInputEditText) findViewById(R.id.ac_);
        this.codeInput.getEditText().setInputType(2);
        this.sendCodeButton = (Button) findViewWithClick(R.id.acb, this);
        this.clearBtn = (ImageView) findViewWithClick(R.id.ace, this);
        findViewWithClick(R.id.ac1, this);
        this.submitButton = (Button) findViewWithClick(R.id.acg, this);
        this.passwordInput = (FXInputEditText) findViewById(R.id.rj);
        CheckBox passwordCb = (CheckBox) findViewById(R.id.acd);
        passwordCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box shows the password as plain text; the selection is then moved to
                // the end so the cursor stays after the last character.
                BindPhoneActivity.this.passwordInput.setPassword(!isChecked);
                BindPhoneActivity.this.passwordInput.setSelection(BindPhoneActivity.this.passwordInput.getText().length());
            }
        });
        // The extra view is shown only for sessions whose login type is not 0, the same type that
        // routes submit through bindPhoneWithRetry.
        if (LoginSession.getLoginType() != 0) {
            findViewById(R.id.acf).setVisibility(View.VISIBLE);
        }
        // Each of the three text listeners disables submit as soon as its own field is empty and
        // enables it only when its field and the other two are all non-empty, so submit is enabled
        // only when every field has text.
        this.phoneInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                } else if (BindPhoneActivity.this.codeInput.getText().length() > 0 && BindPhoneActivity.this.passwordInput.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        this.codeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                } else if (BindPhoneActivity.this.passwordInput.getText().length() > 0 && BindPhoneActivity.this.phoneInput.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        // Besides the submit rule, the clear button is shown only while the password field holds
        // text.
        this.passwordInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(false);
                    BindPhoneActivity.this.clearBtn.setVisibility(View.GONE);
                    return;
                }
                BindPhoneActivity.this.clearBtn.setVisibility(View.VISIBLE);
                if (BindPhoneActivity.this.codeInput.getText().length() > 0 && BindPhoneActivity.this.phoneInput.getText().length() > 0) {
                    BindPhoneActivity.this.submitButton.setEnabled(true);
                }
            }
        });
        // On focus the clear button appears only if there is text to clear; losing focus always
        // hides it.
        this.passwordInput.setOnFocusChangedListener(new FXInputEditText.FocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (BindPhoneActivity.this.passwordInput.getText().length() > 0) {
                        BindPhoneActivity.this.clearBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                BindPhoneActivity.this.clearBtn.setVisibility(View.GONE);
            }
        });
        this.phoneInput.getEditText().setPadding(0, 0, 0, 0);
        this.codeInput.getEditText().setPadding(0, 0, 0, 0);
        this.passwordInput.getEditText().setPadding(0, 0, 0, 0);
        // Source 0 hides the up arrow and adds a title-bar text button that simply finishes the
        // activity, letting the user leave without binding.
        if (this.source == 0) {
            setHomeAsUpVisible(false);
            TextView skip = new TextView(this);
            skip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            skip.setTextColor(getResources().getColor(R.color.hx));
            skip.setText("跳过");
            int dp15 = DeviceUtils.dpToPx(this, 15.0f);
            int dp10 = DeviceUtils.dpToPx(this, 10.0f);
            skip.setPadding(dp15, dp10, dp15, dp10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            addTitleBarRightView(skip, params);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BindPhoneActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmsCodeHelper smsCodeHelper = this.smsCodeHelper;
        if (smsCodeHelper != null) {
            // Releases whatever SMS listening listenForSms set up once the screen is gone.
            smsCodeHelper.release();
        }
    }

    @Override
    public void onClick(View v) {
        // One throttle covers every click routed here, including taps on the captcha image, so a
        // second tap within a second of the last accepted one is dropped.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ac1:
                DeviceUtils.hideSoftInput(getActivity());
                return;
            case R.id.acb:
                String phone = this.phoneInput.getText().trim();
                if (this.smsCodeHelper.checkPhoneNumber(phone)) {
                    // The first attempt carries no captcha and no key; the server's 30709 reply in
                    // sendSmsCode is what brings up the captcha dialog.
                    sendSmsCode("", "");
                    return;
                }
                return;
            case R.id.acg:
                DeviceUtils.hideSoftInput(getActivity());
                String phone2 = this.phoneInput.getText().trim();
                String pin = this.codeInput.getText().trim();
                String pw = this.passwordInput.getText().trim();
                if (this.smsCodeHelper.checkPhoneNumber(phone2)) {
                    if (TextUtils.isEmpty(pin)) {
                        ToastUtils2.showToastRes(this, R.string.a5c);
                        return;
                    } else if (validatePassword()) {
                        // Login type 0 uses the plain bind request; any other type uses the
                        // variant that also sends the session token.
                        if (LoginSession.getLoginType() == 0) {
                            // The password is trimmed and MD5-hashed here; the user id from the
                            // session is narrowed to int for the request.
                            bindPhone((int) LoginSession.getUserId(), Md5Utils.md5(pw), phone2, pin);
                            return;
                        } else {
                            bindPhoneWithRetry((int) LoginSession.getUserId(), Md5Utils.md5(pw), phone2, pin, LoginSession.getToken());
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case R.id.ace:
                this.passwordInput.setText("");
                return;
            // Reached from the image view inside the captcha dialog, whose click listener is this
            // activity, so tapping the image fetches a fresh captcha.
            case R.id.afd:
                requestCaptcha();
                return;
            default:
                return;
        }
    }

    private void bindPhone(int userId, String pass, String phone, String pin) {
        new UserBindProtocol(getActivity()).updateLoginMobile(userId, pass, phone, pin, new UserBindProtocol.ProfileCallback() {
            @Override
            public void onSuccess(JSONObject msg) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // A message from the server wins; only an empty one falls back to the text chosen
                // by getBindErrorMessage.
                String errorMsg = !TextUtils.isEmpty(message) ? message : BindPhoneActivity.this.getBindErrorMessage(errorCode);
                ToastUtils2.showToast(BindPhoneActivity.this.getActivity(), errorMsg);
            }
        });
    }

    private void bindPhoneWithRetry(final int userId, final String pass, final String phone, final String pin, String ts) {
        new UserBindProtocol(getActivity()).updateLoginMobileYk(userId, pass, phone, pin, ts, new UserBindProtocol.ProfileCallback() {
            @Override
            public void onSuccess(JSONObject msg) {
            }

            @Override
            public void onError(int errorCode, String message) {
                // Codes 30733 and 30799 with no server message get the same w0 text
                // getBindErrorMessage uses; 30740 and -1 retry through bindPhone with the same
                // arguments, whose own errors are then reported by bindPhone; anything else toasts
                // the server message as is.
                if ((30733 == errorCode || 30799 == errorCode) && TextUtils.isEmpty(message)) {
                    message = BindPhoneActivity.this.getString(R.string.w0);
                } else if (30740 == errorCode) {
                    // fall back to binding without the extra token
                    BindPhoneActivity.this.bindPhone(userId, pass, phone, pin);
                    return;
                } else if (-1 == errorCode) {
                    BindPhoneActivity.this.bindPhone(userId, pass, phone, pin);
                    return;
                }
                ToastUtils2.showToast(BindPhoneActivity.this.getActivity(), message);
            }
        });
    }

    /**
     * Example: "abc123" passes; "abc12" fails on length with a5i; "abc 123" has the right length
     * but fails on the space, also with a5i.
     */
    private boolean validatePassword() {
        String pwd = this.passwordInput.getText();
        // Length is checked on the untrimmed text, so surrounding spaces count toward the 6 to 16
        // range and then fail the character check.
        if (pwd.length() == 0) {
            ToastUtils.showToastRes(this, R.string.a5j);
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            ToastUtils.showToastRes(this, R.string.a5i);
            return false;
        } else if (isLettersOrDigits(pwd)) {
            return true;
        } else {
            ToastUtils.showToastRes(this, R.string.a5i);
            return false;
        }
    }

    /**
     * Returns true for an empty string because the loop never runs; validatePassword rejects empty
     * input before calling this.
     */
    public static boolean isLettersOrDigits(String string) {
        for (int i = 0; i < string.length(); i++) {
            Character character = string.charAt(i);
            if (!isDigitChar(character) && !isLetterChar(character)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigitChar(Character c) {
        // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0 to 9, while
        // isLetterChar accepts only ASCII a to z and A to Z.
        return Character.isDigit(c.charValue());
    }

    public static boolean isLetterChar(Character c) {
        return (c.charValue() >= 'a' && c.charValue() <= 'z') || (c.charValue() >= 'A' && c.charValue() <= 'Z');
    }

    /**
     * Maps bind error codes to messages: 30733 and 30799 share w0, 30730 gives w1, -1 gives w4,
     * and every other code falls back to a fixed literal.
     */
    private String getBindErrorMessage(int code) {
        if (30733 == code || 30799 == code) {
            return getString(R.string.w0);
        }
        if (30730 == code) {
            return getString(R.string.w1);
        }
        if (-1 == code) {
            return getResources().getString(R.string.w4);
        }
        return "绑定失败";
    }

    /**
     * The dialog is built on first use; a new captcha image is requested only when the dialog goes
     * from hidden to shown, so a repeat 30709 reply while it is open keeps the current image.
     */
    private void showCaptchaDialog() {
        Dialog dialog = this.captchaDialog;
        if (dialog == null) {
            createCaptchaDialog();
            this.captchaDialog.show();
            requestCaptcha();
        } else if (!dialog.isShowing()) {
            this.captchaDialog.show();
            requestCaptcha();
        }
        EditText editText = this.captchaInput;
        if (editText != null) {
            // The keyboard is requested 100 ms later rather than at once, after the show call
            // above has returned.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.showSoftInput(BindPhoneActivity.this.getActivity(), BindPhoneActivity.this.captchaInput);
                }
            }, 100L);
        }
    }

    private void dismissCaptchaDialog() {
        Dialog dialog = this.captchaDialog;
        if (dialog != null && dialog.isShowing()) {
            this.captchaDialog.dismiss();
        }
    }

    private void createCaptchaDialog() {
        this.captchaDialog = new Dialog(this, R.style.d0);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.kx, null);
        Window window = this.captchaDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.gh);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is fixed at 275 dp wide and wraps its content in height.
            lp.width = DeviceUtils.dpToPx(this, 275.0f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        this.captchaDialog.setContentView(dialogView);
        this.captchaDialog.setCancelable(true);
        this.captchaInput = (EditText) dialogView.findViewById(R.id.afe);
        this.captchaImage = (ImageView) dialogView.findViewById(R.id.afd);
        // Routes image taps to the activity's onClick, where the throttle applies before
        // requestCaptcha runs.
        this.captchaImage.setOnClickListener(this);
        dialogView.findViewById(R.id.afg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(BindPhoneActivity.this.captchaInput.getText())) {
                    // Sends the typed answer with the key of the last fetched image, or an empty
                    // key if none has arrived yet, and shows the loading popup until sendSmsCode
                    // reports back.
                    BindPhoneActivity.this.sendSmsCode(BindPhoneActivity.this.captchaInput.getText().toString(), BindPhoneActivity.this.imgVerifyCode != null ? BindPhoneActivity.this.imgVerifyCode.mVerifyKey : "");
                    BindPhoneActivity.this.showLoadingPopup();
                    return;
                }
                ToastUtils2.showToastWithGravity(BindPhoneActivity.this.getActivity(), "请输入验证码", 17);
            }
        });
        dialogView.findViewById(R.id.aff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.captchaDialog.dismiss();
            }
        });
        // Clearing the answer on every dismissal means a reopened dialog never shows an answer
        // typed for an older image.
        this.captchaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BindPhoneActivity.this.captchaInput.setText("");
            }
        });
    }

    private void requestCaptcha() {
        if (this.verifyCodeProtocol == null) {
            this.verifyCodeProtocol = new VerifyCodeProtocol();
        }
        // A request already in flight makes this a no-op, so the flag must be cleared on every
        // callback path or no further captcha could be fetched.
        if (this.isRequestingCaptcha) {
            return;
        }
        this.isRequestingCaptcha = true;
        this.verifyCodeProtocol.fetchVerifyCode("SmsCheckCode", new VerifyCodeProtocol.VerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode verifyCode) {
                BindPhoneActivity.this.isRequestingCaptcha = false;
                BindPhoneActivity.this.imgVerifyCode = verifyCode;
                // Views are touched only while the activity is alive and the dialog has been
                // built; the key is stored regardless, so a later confirm still uses the newest
                // image.
                if (!BindPhoneActivity.this.isFinishing() && BindPhoneActivity.this.captchaImage != null) {
                    BindPhoneActivity.this.captchaImage.setImageBitmap(verifyCode.mVerifyCode);
                    BindPhoneActivity.this.captchaInput.setText("");
                }
            }

            @Override
            public void onError() {
                BindPhoneActivity.this.isRequestingCaptcha = false;
                if (!BindPhoneActivity.this.isFinishing() && BindPhoneActivity.this.captchaImage != null) {
                    // On failure the image shows a placeholder drawable; tapping it retries via
                    // onClick.
                    BindPhoneActivity.this.captchaImage.setImageResource(R.drawable.a7a);
                }
            }

            @Override
            public void onNoNetwork() {
                BindPhoneActivity.this.isRequestingCaptcha = false;
                if (!BindPhoneActivity.this.isFinishing()) {
                    ToastUtils2.showToastWithGravity(BindPhoneActivity.this.getActivity(), "请检查你的网络", 17);
                }
            }
        });
    }

    private void sendSmsCode(String captcha, String verify) {
        LoginUserInfo userInfo = LoginSession.getUserInfo();
        // Sends the trimmed phone number, a fixed type argument of 2, the captcha pair and the
        // session user name, which is empty when no user info is stored.
        new SendMobileCodeRequest(getActivity()).sendMobileCodeWithUsername(this.phoneInput.getText().trim(), 2, captcha, verify, userInfo != null ? userInfo.getUserName() : "", new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int result, int interval) {
                // The SMS listener is started only after the server confirms the send, and it
                // fills the code field when a code arrives.
                BindPhoneActivity.this.smsCodeHelper.listenForSms(BindPhoneActivity.this.handler, new SmsCodeHelper.SmsCallback() {
                    @Override
                    public void onCodeReceived(String code) {
                        if (BindPhoneActivity.this.codeInput != null) {
                            BindPhoneActivity.this.codeInput.setText(code);
                        }
                    }
                });
                BindPhoneActivity.this.sendCodeButton.setClickable(false);
                BindPhoneActivity.this.sendCodeButton.setTextColor(BindPhoneActivity.this.getResources().getColor(R.color.hm));
                // Message 1 starts the countdown in CountdownHandler; the dialog and popup close
                // because the send succeeded.
                BindPhoneActivity.this.handler.sendEmptyMessage(1);
                BindPhoneActivity.this.dismissCaptchaDialog();
                BindPhoneActivity.this.dismissLoadingPopup();
            }

            @Override
            public void onFailure(int error, String msg) {
                // Failure handling runs only while the activity is alive, so the popup is left
                // alone if the screen is already finishing.
                if (BindPhoneActivity.this.getActivity() != null && !BindPhoneActivity.this.isFinishing()) {
                    // 30709 asks for an image captcha; 20020/20021 ask for a fresh one
                    if (error == 30709) {
                        BindPhoneActivity.this.showCaptchaDialog();
                    } else if (error == 20021 || error == 20020) {
                        // A fresh image replaces the one the typed answer was checked against, and
                        // the stale answer is cleared.
                        BindPhoneActivity.this.requestCaptcha();
                        if (BindPhoneActivity.this.captchaInput != null) {
                            BindPhoneActivity.this.captchaInput.setText("");
                        }
                    } else {
                        BindPhoneActivity.this.dismissCaptchaDialog();
                        ToastUtils2.showToastWithGravity(BindPhoneActivity.this.getActivity(), msg, 17);
                    }
                    BindPhoneActivity.this.dismissLoadingPopup();
                }
            }

            @Override
            public void onNoNetwork() {
                // Unlike onFailure, this path has no activity-alive check before the toast and
                // popup dismissal.
                ToastUtils2.showToastRes(BindPhoneActivity.this.getActivity(), R.string.wv);
                BindPhoneActivity.this.dismissLoadingPopup();
            }
        });
    }

    private void showLoadingPopup() {
        // The popup is built once; it neither takes focus nor receives touches, so input stays
        // with the captcha dialog beneath it.
        if (this.loadingPopup == null) {
            this.loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View content = View.inflate(getActivity(), R.layout.k3, null);
            this.loadingPopup.setContentView(content);
            this.loadingPopup.setFocusable(false);
            this.loadingPopup.setTouchable(false);
            this.loadingPopup.setOutsideTouchable(false);
            this.loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        PopupWindow popupWindow = this.loadingPopup;
        // It can be shown only over the captcha dialog's window; without a dialog the call does
        // nothing.
        if (popupWindow != null && !popupWindow.isShowing() && this.captchaDialog != null && this.captchaDialog.getWindow() != null) {
            // Gravity 80 is Gravity.BOTTOM, and the negative y offset moves it 20 dp from the
            // bottom edge of the dialog's decor view.
            this.loadingPopup.showAtLocation(this.captchaDialog.getWindow().getDecorView(), 80, 0, -DeviceUtils.dpToPx(getActivity(), 20.0f));
        }
    }

    private void dismissLoadingPopup() {
        PopupWindow popupWindow = this.loadingPopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.loadingPopup.dismiss();
        }
    }

    // Drives the resend countdown: -1 refreshes the label, 0 resets the button, 1 starts, 2 ticks each second
    private static class CountdownHandler extends Handler {
        /**
         * Held weakly so queued countdown messages don't keep a finished activity alive; once the
         * activity is gone or finishing, messages are ignored.
         */
        WeakReference<BindPhoneActivity> activityRef;

        public CountdownHandler(BindPhoneActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case -1:
                        // Appends the remaining seconds to the a5a text, so a countdown of 42 ends
                        // the label with "42s".
                        activity.sendCodeButton.setText(activity.getResources().getString(R.string.a5a) + activity.countdown + "s");
                        return;
                    case 0:
                        activity.sendCodeButton.setClickable(true);
                        // Unlocks the button and restores the 60-second start value so the next
                        // send begins a full countdown.
                        activity.countdown = 60;
                        activity.sendCodeButton.setTextColor(activity.getResources().getColor(R.color.hg));
                        activity.sendCodeButton.setText(activity.getResources().getString(R.string.a59));
                        return;
                    case 1:
                        activity.sendCodeButton.setClickable(false);
                        activity.sendCodeButton.setTextColor(activity.getResources().getColor(R.color.hm));
                        // Removing pending ticks first means a restart never leaves two tick
                        // chains running at once.
                        activity.handler.removeMessages(2);
                        activity.handler.sendEmptyMessage(2);
                        return;
                    case 2:
                        // Starting from 60, the first tick runs at once and shows 59, then one
                        // tick per second follows; when the value drops below zero, message 0 is
                        // queued after the label update and resets the button, ending the chain
                        // because no further tick is scheduled.
                        activity.countdown--;
                        activity.handler.sendEmptyMessage(-1);
                        if (activity.countdown < 0) {
                            activity.handler.sendEmptyMessage(0);
                            return;
                        }
                        activity.handler.removeMessages(2);
                        activity.handler.sendEmptyMessageDelayed(2, 1000L);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
