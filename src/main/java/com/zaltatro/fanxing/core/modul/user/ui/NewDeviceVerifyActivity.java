/*
 * Handles the SMS check for a login from a new device. The screen shows a hint built from the
 * mobile number passed in the intent, sends an SMS code on request, and logs in with the code the
 * user types. Some send errors open an image-captcha dialog, and the captcha answer and key go out
 * with the next send. The verifying and canSend flags and a main-thread countdown stop repeat
 * sends. A non-touchable popup over the dialog marks a captcha send in progress, and a successful
 * login stores the account as a recent user and closes the activity.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TextWatcherHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.protocol.account.VerifyCodeProtocol;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

public class NewDeviceVerifyActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Filled from intent extras in onCreate; mobile is the target of both the code send and the
     * login, and account goes with the send request and is saved as recent user on success.
     */
    private String mobile = "";
    private String account = "";
    private String pwdMd5 = "";
    private TextView tvSendCode;
    private EditText etCode;
    private Button btSubmit;
    private PopupWindow tipPopup;
    private SendMobileCodeRequest deviceVerifyProtocol;
    /**
     * True while a send request is in flight; sendVerifyCode returns early while it is set, and
     * each of the three send callbacks clears it.
     */
    private boolean verifying;
    private VerifyCodeProtocol smsCodeProtocol;
    private Handler handler;
    private Runnable runnable;
    /**
     * Countdown length in seconds; sec is the live counter, reset to this value each time
     * startCountdown runs.
     */
    private static int second = 30;
    private int sec = second;
    /**
     * Cleared after a successful send and set again only when the countdown reaches zero, so no
     * new send can start during the countdown.
     */
    private boolean canSend = true;
    private Dialog verifyDialog;
    private ImageView imgVerifyView;
    private EditText etImgVerify;
    /**
     * Latest captcha from fetchImgVerifyCode; its key is sent together with the typed answer.
     */
    private ImgVerifyCode imgVerifyCode;
    /**
     * Drops overlapping captcha fetches; every fetch callback clears it.
     */
    private boolean isFetchingImgVerifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc);
        enableTitleBar(true);
        mobile = getIntent().getStringExtra("mobile");
        account = getIntent().getStringExtra("account");
        pwdMd5 = getIntent().getStringExtra("pwdmd");

        String mobileTip = mobile;
        // A number that already contains a mask character is shown as is; otherwise only its last
        // four digits are shown, e.g. 12345678901 becomes 8901.
        if(!TextUtils.isEmpty(mobileTip) && !mobileTip.contains("*")) {
            mobileTip = mobile.substring(mobile.length() - 4);
        }
        ((TextView)findViewById(R.id.ah4)).setText(getString(R.string.a3q, mobileTip));

        // The send-code text and the submit button both route to onClick below.
        tvSendCode = (TextView) findViewWithClick(R.id.ah6, this);
        btSubmit = (Button) findViewWithClick(R.id.ah7, this);
        etCode = (EditText) findViewById(R.id.ah5);
        // The watcher turns the submit button off while the code field is empty.
        etCode.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A send from the main button carries no captcha answer or key; R.id.afd is the captcha
        // image inside the dialog, and tapping it fetches a new image.
        if(id == R.id.ah6) {
            sendVerifyCode(null, null);
        }else if(id == R.id.ah7) {
            submitVerifyCode();
        }else if(id == R.id.afd) {
            fetchImgVerifyCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler exists only after a countdown has started; removing the runnable stops pending
        // ticks from updating the views after destruction.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        dismissImgVerifyDialog();
        etCode.removeTextChangedListener(textWatcher);
    }

    /**
     * Requests an SMS code for mobile with type value 5 and the account, plus an optional captcha
     * answer and key. Returns without sending while a request is in flight or while the countdown
     * blocks resends.
     */
    private void sendVerifyCode(String imgCode, String verifyKey) {
        // Created once and reused by later sends.
        if(deviceVerifyProtocol == null) {
            deviceVerifyProtocol = new SendMobileCodeRequest(this);
        }
        if(verifying || !canSend) {
            return;
        }else {
            verifying = true;
        }
        deviceVerifyProtocol.sendMobileCodeWithUsername(mobile, 5, imgCode, verifyKey, account, new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int timeRemainTime, int typeId) {
                verifying = false;
                // Blocks further sends until the countdown runnable sets canSend back at zero.
                canSend = false;
                // UI work is skipped once the activity is finishing, but the flags above are still
                // updated.
                if(!isFinishing()) {
                    startCountdown();
                    dismissImgVerifyDialog();
                    hideTip();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                verifying = false;
                if(!isFinishing()) {
                    // 30709 opens the captcha dialog; 20020 and 20021 load a new captcha image and
                    // clear the typed answer without closing the dialog; any other code closes the
                    // dialog and shows the server message.
                    if(errorCode == 30709) {
                        showImgVerifyDialog();
                    }else if(errorCode == 20021 || errorCode == 20020) {
                        fetchImgVerifyCode();
                        if (etImgVerify != null) {
                            etImgVerify.setText("");
                        }
                    }else {
                        dismissImgVerifyDialog();
                        ToastUtils2.showToast(NewDeviceVerifyActivity.this, errorMsg, Gravity.CENTER);
                    }
                }
                // The progress tip is removed whether or not the activity is finishing.
                hideTip();
            }

            @Override
            public void onNoNetwork() {
                verifying = false;
                if(!isFinishing()) {
                    ToastUtils2.showToast(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                    hideTip();
                }
            }
        });
    }

    //**********************图片验证码**********************
    private void fetchImgVerifyCode() {
        // Fetches a captcha image of type "SmsCheckCode"; the popup-free path leaves the result in
        // imgVerifyCode even when the dialog has not been built yet.
        if(smsCodeProtocol == null) {
            smsCodeProtocol = new VerifyCodeProtocol();
        }
        if(isFetchingImgVerifyCode) {
            return;
        }else {
            isFetchingImgVerifyCode = true;
        }

        smsCodeProtocol.fetchVerifyCode("SmsCheckCode", new VerifyCodeProtocol.VerifyCodeCallback() {
            @Override
            public void onSuccess(ImgVerifyCode code) {
                isFetchingImgVerifyCode = false;
                // Stored before the view check so its key is ready for the next send even if the
                // dialog does not exist.
                imgVerifyCode = code;
                // imgVerifyView is null until createImgVerifyDialog runs; the answer field is
                // cleared so it matches the new image.
                if(!isFinishing() && imgVerifyView != null) {
                    imgVerifyView.setImageBitmap(code.mVerifyCode);
                    etImgVerify.setText("");
                }
            }

            @Override
            public void onError() {
                isFetchingImgVerifyCode = false;
                if(!isFinishing() && imgVerifyView != null) {
                    // A fixed drawable replaces the image when the fetch fails.
                    imgVerifyView.setImageResource(R.drawable.a7a);
                }
            }

            @Override
            public void onNoNetwork() {
                isFetchingImgVerifyCode = false;
                if(!isFinishing()) {
                    ToastUtils2.showToast(NewDeviceVerifyActivity.this, "请检查你的网络", Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Builds the dialog on first use; a new image is fetched only when the dialog goes from hidden
     * to shown, so a repeat call while it is visible does not fetch again.
     */
    private void showImgVerifyDialog() {
        if(verifyDialog == null) {
            createImgVerifyDialog();
            verifyDialog.show();
            fetchImgVerifyCode();
        }else if(!verifyDialog.isShowing()) {
            verifyDialog.show();
            fetchImgVerifyCode();
        }

        if(etImgVerify != null) {
            // The keyboard request is posted through the field with a 100 ms delay instead of
            // running straight after show().
            etImgVerify.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceUtils.showSoftInput(getActivity(), etImgVerify);
                }
            }, 100);
        }
    }

    /**
     * Does nothing when the dialog has never been built or is already hidden; called from
     * onDestroy and the send callbacks.
     */
    private void dismissImgVerifyDialog() {
        if(verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
    }

    /**
     * Creates the captcha dialog 275 dp wide with wrapped height and wires its image, confirm and
     * cancel views. It also assigns etImgVerify and imgVerifyView, whose null checks elsewhere
     * tell whether the dialog exists.
     */
    private void createImgVerifyDialog() {
        verifyDialog = new Dialog(this, R.style.d0);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.kx, null);
        Window window = verifyDialog.getWindow();
        window.setWindowAnimations(R.style.gh);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams details = window.getAttributes();
        details.width = DeviceUtils.dpToPx(this, 275.0F);
        details.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(details);
        verifyDialog.setContentView(dialogView);
        verifyDialog.setCancelable(true);

        etImgVerify = (EditText) dialogView.findViewById(R.id.afe);
        imgVerifyView = (ImageView) dialogView.findViewById(R.id.afd);
        // The image uses the activity's onClick, which fetches a new captcha for R.id.afd.
        imgVerifyView.setOnClickListener(NewDeviceVerifyActivity.this);
        dialogView.findViewById(R.id.afg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty answer only shows a toast; otherwise the answer and stored key are
                // sent, with an empty key if no captcha has been fetched yet, and the progress tip
                // is shown.
                if(!TextUtils.isEmpty(etImgVerify.getText())) {
                    sendVerifyCode(etImgVerify.getText().toString(), imgVerifyCode != null ? imgVerifyCode.mVerifyKey : "");
                    showTip();
                }else {
                    ToastUtils2.showToast(NewDeviceVerifyActivity.this, "请输入验证码", Gravity.CENTER);
                }
            }
        });
        dialogView.findViewById(R.id.aff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyDialog.dismiss();
            }
        });
        // Clearing on every dismissal makes a reopened dialog start with an empty answer.
        verifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                etImgVerify.setText("");
            }
        });
    }
    //**********************图片验证码**********************

    private void startCountdown() {
        // Handler and runnable are built once and reused; each call resets sec and posts the
        // runnable at once. With second at 30 the text shows 29 immediately, then 28 down to 0 one
        // second apart, and one second after 0 the label returns, the view is enabled and canSend
        // is restored.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (sec > 0) {
                        tvSendCode.setText(getString(R.string.a63, --sec));
                        tvSendCode.setEnabled(false);
                        handler.postDelayed(this, 1000);
                    }else {
                        tvSendCode.setText(getString(R.string.a59));
                        tvSendCode.setEnabled(true);
                        canSend = true;
                    }
                }
            };
        }
        sec = second;
        handler.post(runnable);
    }

    /**
     * Ignores an empty field; otherwise disables the submit button to block repeat submissions and
     * logs in with mobile and the typed code. Every outcome turns the button back on through
     * restoreSubmitButton.
     */
    private void submitVerifyCode() {
        if(TextUtils.isEmpty(etCode.getText())) {
            return;
        }
        btSubmit.setEnabled(false);
        UserHelper.loginByVerifyCodeOptional(this, mobile, etCode.getText().toString(), true, new UserCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        restoreSubmitButton();
                        RecentUserStore.saveRecentUser(account, account);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, String detailError) {
                        restoreSubmitButton();
                        // A fixed fallback message is shown when the server gives none.
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "验证失败";
                        }
                        ToastUtils2.showToast(getActivity(), errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        restoreSubmitButton();
                    }

                    private void restoreSubmitButton() {
                        // Re-enabled only while the activity is not finishing and the button still
                        // has text.
                        if (!isFinishing() && !TextUtils.isEmpty(btSubmit.getText())) {
                            btSubmit.setEnabled(true);
                        }
                    }
        });
    }

    /**
     * The popup is built once and set non-focusable and non-touchable, so input keeps going to the
     * dialog. It is shown only when the captcha dialog exists, placed in the dialog's window at
     * the bottom with a vertical offset of -20 dp.
     */
    private void showTip() {
        if(tipPopup == null) {
            tipPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            View parent = View.inflate(getActivity(), R.layout.k3, null);
            tipPopup.setContentView(parent);
            tipPopup.setFocusable(false);
            tipPopup.setTouchable(false);
            tipPopup.setOutsideTouchable(false);
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if(tipPopup != null && !tipPopup.isShowing() && verifyDialog != null) {
            tipPopup.showAtLocation(verifyDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -DeviceUtils.dpToPx(getActivity(), 20.0F));
        }
    }

    private void hideTip() {
        // Called from every send callback, so it must tolerate a tip that was never built or
        // shown.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Disables the submit button whenever the field becomes empty and enables it as soon as text
     * is present.
     */
    private TextWatcherHelper.SimpleTextWatcher textWatcher = new TextWatcherHelper.SimpleTextWatcher(){
        @Override
        public void afterTextChanged(Editable editable) {
            if(TextUtils.isEmpty(editable.toString())) {
                btSubmit.setEnabled(false);
            }else {
                if(!btSubmit.isEnabled()) {
                    btSubmit.setEnabled(true);
                }
            }
        }
    };
}
