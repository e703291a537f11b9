/*
 * Collects a real name and ID card number and, when the user's bind-phone state is not 1, a phone
 * number and SMS code, then submits them for real-name authentication. The submit button either
 * binds the phone through BindPhoneProtocol and continues into submitRealName on success, or calls
 * submitRealName directly; a successful RealNameAuthProtocol response hands bizNo and merchantId
 * to ZMAuthHelper, whose callbacks close the flow. Sending an SMS code can require an image code
 * dialog, and ActivityHandler drives a 30-second countdown on the send button. When opened with
 * zm_auth_from 2, each outcome is posted as a ZMAuthEvent on EventBus.
 */
package com.zaltatro.fanxing.modul.auth.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageLauncher;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.helper.ClickGuard;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateBean;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfo;
import com.zaltatro.fanxing.core.modul.user.util.IdCardValidator;
import com.zaltatro.fanxing.core.modul.user.util.PhoneValidator;
import com.zaltatro.fanxing.core.protocol.account.BindPhoneProtocol;
import com.zaltatro.fanxing.core.protocol.account.ImgVerifyCodeProtocol;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeProtocol;
import com.zaltatro.fanxing.core.protocol.auth.RealNameAuthProtocol;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.auth.helper.ZMAuthHelper;
import com.zaltatro.fanxing.shortvideo.event.ZMAuthEvent;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZMAuthActivity extends BaseUIActivity implements View.OnClickListener, ZMAuthHelper.OnAuthListener {
    /**
     * Read from the "token" intent extra; the screen closes if it is empty, and it is passed to
     * both RealNameAuthProtocol and the manual authentication page.
     */
    private String token;
    /**
     * Read from the "zm_auth_from" extra with default 0; only the value 2 makes this screen post
     * ZMAuthEvent results.
     */
    private int fromType;
    private FXInputEditText nameInput;// 真实姓名
    private FXInputEditText idCardInput;// 身份证号码
    private FXInputEditText phoneInput;// 电话号码
    private FXInputEditText codeInput;// 验证码
    private TextView sendCodeButton;// 验证码
    private Button submitButton;// 提交认证
    private IdCardValidator idCardValidator;
    private Dialog loadingDialog;
    private PopupWindow tipPopup;
    /**
     * True while an image code request is in flight, so loadImageCode never starts a second one;
     * every callback of that request resets it.
     */
    private boolean codeRequesting;
    private Handler timerHandler;
    /**
     * Seconds left on the send-code button; message 2 counts it down and message 0 resets it to
     * 30.
     */
    private int countdown = 30;
    /**
     * Counts onAuthFail calls; from the second failure on, the failure dialog offers manual
     * authentication.
     */
    private int failCount;// 失败次数
    /**
     * True when LoginManager's bind-phone state is 1; when true the phone and code rows are hidden
     * and the submit button skips bindPhone.
     */
    private boolean isRealNameVerified;
    /**
     * Kept so onDestroy can release the helper started by submitRealName.
     */
    private ZMAuthHelper zmAuthTask;
    private Dialog verifyCodeDialog;
    private EditText verifyCodeInput;
    private ImageView verifyCodeImage;
    private ImgVerifyCodeProtocol imageCodeProtocol;
    /**
     * Last image code received; its mVerifyKey is sent together with the code the user types.
     */
    private ImgVerifyCode imageCodeData;
    /**
     * Set as soon as submitRealName passes validation, so finish() posts the "left without
     * submitting" event only when no submission was attempted.
     */
    private boolean authSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces a white window background behind the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setTitleBarEnabled(true);
        setContentView(R.layout.q0);
        // Must run before initViews, because hideVerifiedViews reads this flag while the views are
        // wired up.
        isRealNameVerified = LoginManager.getBindPhoneState() == 1;
        initViews();
        initData();
    }

    //添加输入框监听
    FXInputEditText.TextChangedListener inputWatcher = new FXInputEditText.TextChangedListener() {
        @Override
        public void onTextChanged(String content) {
            // Enables submit only when name and ID card have text; if the phone is not yet bound,
            // the phone field and the send-code button label must also be non-empty.
            if (nameInput.getText().length() > 0 &&
                    idCardInput.getText().length() > 0 &&
                    (isRealNameVerified || !isRealNameVerified &&
                            phoneInput.getText().length() > 0  &&
                            sendCodeButton.getText().length() > 0)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    private void initViews() {
        nameInput = (FXInputEditText) findView(R.id.abj);
        nameInput.setOnTextChanged(inputWatcher);
        idCardInput = (FXInputEditText) findView(R.id.abn);
        idCardInput.setOnTextChanged(inputWatcher);
        phoneInput = (FXInputEditText) findView(R.id.azi);
        phoneInput.setOnTextChanged(inputWatcher);
        codeInput = (FXInputEditText) findView(R.id.azm);
        codeInput.setOnTextChanged(inputWatcher);
        sendCodeButton = (TextView) findView(R.id.azk);
        // Relies on isRealNameVerified, which onCreate has already set.
        hideVerifiedViews();
        submitButton = (Button) findView(R.id.abr);
        submitButton.setOnClickListener(this);
        // Starts disabled; only inputWatcher enables it once the required fields are filled.
        submitButton.setEnabled(false);
        sendCodeButton.setOnClickListener(this);
        // This view opens the help page in onClick.
        findView(R.id.azo).setOnClickListener(this);
    }

    /**
     * 隐藏手机号验证相关控件
     */
    private void hideVerifiedViews() {
        // Only hides the rows; nothing in this class shows them again, since the state only
        // changes from unbound to bound here.
        if (isRealNameVerified) {
            findView(R.id.azh).setVisibility(View.GONE);
            findView(R.id.azl).setVisibility(View.GONE);
            findView(R.id.jo).setVisibility(View.GONE);
            findView(R.id.jp).setVisibility(View.GONE);
        }
    }

    private void initData() {
        this.token = getIntent().getStringExtra("token");
        this.fromType = getIntent().getIntExtra("zm_auth_from", 0);
        // There is no return after finish(), so the validator and handler are still created and
        // onDestroy can run its cleanup as usual.
        if (TextUtils.isEmpty(this.token)) {
            ToastUtils.show(getApplicationContext(), "芝麻认证 token 不能为null");
            finish();
        }
        this.idCardValidator = new IdCardValidator();
        // Countdown messages go through a static handler that only weakly references this
        // activity.
        timerHandler = new ActivityHandler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unbound users bind the phone first, and bindPhone continues into submitRealName on
            // success; bound users submit at once.
            case R.id.abr:
                if (!isRealNameVerified) {
                    bindPhone();
                } else {
                    submitRealName();
                }
                break;
            case R.id.azo:
                PageLauncher.startWebActivity(this, AppConfig.getHelpUrl(), false);
                break;
            case R.id.azk:// 验证码
                // ClickGuard debounces repeated taps; empty strings mean no image code is sent on
                // the first try.
                if (ClickGuard.isClickable()) {
                    sendSmsCode("", "");
                }
                break;
            // The image inside the verify code dialog is wired to this listener in
            // createVerifyCodeDialog, so tapping it fetches a new image.
            case R.id.afd:// 刷新验证码
                loadImageCode();
                break;
        }
    }

    private void sendSmsCode(String verificationCode, String mVerifyKey) {
        final UserInfo userInfo = LoginManager.getUserInfo();
        final String phonenum = phoneInput.getText().trim();
        // On an invalid number validatePhone has already shown a toast and no request is made.
        if (validatePhone(phonenum)) {
            SendMobileCodeProtocol sendMobileCodeProtocol = new SendMobileCodeProtocol(getActivity());
            // The user name falls back to an empty string when no user is logged in.
            sendMobileCodeProtocol.request(phonenum, 2, verificationCode, mVerifyKey, userInfo != null ? userInfo.getUserName() : "", new SendMobileCodeProtocol.Callback() {
                @Override
                public void onNetworkError() {
                    ToastUtils.show(getApplicationContext(), R.string.t2);
                    dismissLoading();
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    // The reply can arrive after the screen started closing, so nothing UI-related
                    // runs then.
                    if (getActivity() == null || isFinishing()) {
                        return;
                    }
                    // One code opens the image code dialog, two codes refresh the image and clear
                    // the typed code while the dialog stays open, and any other code closes the
                    // dialog and shows the server message.
                    if (code == 30709) {// 需要图片验证码
                        showVerifyCodeDialog();
                    } else if (code == 20020
                            || code == 20021) {// 重新获取图片验证码
                        loadImageCode();
                        if (verifyCodeInput != null) {
                            verifyCodeInput.setText("");
                        }
                    } else {// 其他错误
                        dismissVerifyCodeDialog();
                        ToastUtils.show(getActivity(), errorMsg, Gravity.CENTER);
                    }
                    dismissLoading();
                }

                @Override
                public void onSuccess(int count, int businessid) {
                    ToastUtils.show(getApplicationContext(), "发送验证码成功");
                    // Message 1 starts the countdown chain in ActivityHandler.
                    timerHandler.sendEmptyMessage(1);
                    dismissVerifyCodeDialog();
                    dismissLoading();
                }
            });
        }
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        String phonenum = phoneInput.getText().trim();
        String verifyCode = codeInput.getText().trim();
        if (validatePhone(phonenum)) {
            if (validateVerifyCode(verifyCode)) {
                // The loading dialog stays up through a successful bind, because submitRealName
                // runs next and hides it itself.
                showLoading(true);
                BindPhoneProtocol protocol = new BindPhoneProtocol(this);
                protocol.request(LoginManager.getUserId(), "", phonenum, verifyCode,
                        new BindPhoneProtocol.Callback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                if (!isFinishing()) {
                                    // Stores the new state, recomputes the flag and hides the
                                    // phone rows, so a later submit tap goes straight to
                                    // submitRealName.
                                    LoginManager.setBindPhoneState(1);
                                    isRealNameVerified = LoginManager.getBindPhoneState() == 1;
                                    hideVerifiedViews();
                                    submitRealName();
                                }
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                if (!isFinishing()) {
                                    showLoading(false);
                                    // Fallback texts are chosen by error code only when the server
                                    // sent no message; for example code 30730 with an empty msg
                                    // shows R.string.w1.
                                    if (TextUtils.isEmpty(msg)) {
                                        if (30733 == errorCode ||
                                                30799 == errorCode) {
                                            msg = getString(R.string.w0);
                                        } else if (30730 == errorCode) {
                                            msg = getString(R.string.w1);
                                        } else if (-1 == errorCode) {
                                            msg = getString(R.string.w4);
                                        } else {
                                            msg = "绑定失败";
                                        }
                                    }
                                    ToastUtils.show(getActivity(), msg);
                                }
                            }
                        });
            }
        }
    }

    private void submitRealName() {
        String realname = nameInput.getText().trim();
        String idCard = idCardInput.getText().trim();
        // Each validator shows its own toast; with && the ID card check is skipped when the name
        // is already invalid, so only one message appears.
        if (validateRealName(realname) && validateIdCard(idCard)) {
            // Set before the request, so even a failed request counts as submitted for finish().
            authSubmitted = true;
            showLoading(true);
            RealNameAuthProtocol protocol = new RealNameAuthProtocol(this);
            protocol.request(realname, idCard, this.token, new RealNameAuthProtocol.Callback() {

                @Override
                public void onResponse(int errorCode, String msg, String bizNo, String merchantId) {
                    if (isFinishing()) {
                        return;
                    }
                    // Success needs error code 0 and both bizNo and merchantId non-empty; any
                    // other reply falls to the branches below.
                    boolean isSuccess = errorCode == 0 && !TextUtils.isEmpty(bizNo) && !TextUtils.isEmpty(merchantId);
                    if (isSuccess) {// 认证接口成功
                        // The loading dialog stays visible; onAuthSuccess, onAuthFail or
                        // onAuthCancel hides it.
                        zmAuthTask = new ZMAuthHelper(getActivity(), bizNo, merchantId, ZMAuthActivity.this);
                        zmAuthTask.startAuth();
                    } else if (errorCode == 1000) {
                        showLoading(false);
                        ToastUtils.show(getApplicationContext(), R.string.abh);
                        if (fromType == 2) {
                            EventBus.getDefault().post(new ZMAuthEvent(1));
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else if (errorCode == 10002
                            || errorCode == 10003) {
                        showLoading(false);
                        DialogUtil.showDialog(getActivity(), "提示", msg,
                                "确定", null);
                    } else {// 其他错误
                        showLoading(false);
                        ToastUtils.show(getApplicationContext(), msg);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String message, String errorTYpe) {
                    if (!isFinishing()) {
                        ToastUtils.show(getApplicationContext(), R.string.t2);
                        showLoading(false);
                    }
                }
            });
        } else {
            // Needed when called after a successful bind, where the loading dialog is still
            // showing.
            showLoading(false);
        }
    }

    /**
     * 验证身份证号码
     */
    private boolean validateIdCard(String idCard) {
        boolean valid = true;
        // The validator returns an empty result for a valid number and a message otherwise; one
        // specific message is swapped for a resource string before it is shown.
        String result = idCardValidator.validate(idCard);
        if (!TextUtils.isEmpty(result)) {
            if ("身份证号码长度应该为15位或18位".equals(result)) {
                result = getString(R.string.vi);
            }
            ToastUtils.show(getActivity(), result);
            valid = false;
        }
        return valid;
    }

    /**
     * 验证真实姓名
     */
    private boolean validateRealName(String realname) {
        int resId = 0;
        boolean valid = true;
        List<ValidateBean<Integer>> ruleList = new ArrayList<ValidateBean<Integer>>();
        // Rules run in list order and the loop stops at the first rule for which
        // StringValidate.validate returns true, showing that rule's message; an empty name
        // therefore reports R.string.vj and never reaches the length or character rules.
        ruleList.add(new ValidateBean("isEmpty", R.string.vj, new Object[]{realname}));
        ruleList.add(new ValidateBean(false, "validateLength", R.string.vt,
                new Object[]{realname, 4, 16}));
        ruleList.add(new ValidateBean(false, "chineseAndLetterAndNumber",
                R.string.vu, new Object[]{realname}));
        for (ValidateBean<Integer> bean : ruleList) {
            if (StringValidate.validate(bean)) {
                resId = bean.invalidMsg;
                valid = false;
                break;
            }
        }
        if (!valid) {
            ToastUtils.show(getActivity(), resId);
        }
        return valid;
    }

    /**
     * 验证手机号码有效性
     */
    private boolean validatePhone(String phone) {
        // The number must be 11 characters long and pass isMobileNumber; either failure shows the
        // same toast.
        boolean valid = PhoneValidator.checkLength(phone, 11) && PhoneValidator.isMobileNumber(phone);
        if (!valid) {
            ToastUtils.show(ZMAuthActivity.this, R.string.a5h);
        }
        return valid;
    }

    /**
     * 验证验证码
     */
    private boolean validateVerifyCode(String verifyCode) {
        // The emptiness check makes the regex require at least one digit: "0123" passes, while ""
        // and "12a" fail.
        boolean valid = !TextUtils.isEmpty(verifyCode)
                && verifyCode.matches("^[0-9]*$");
        if (!valid) {
            ToastUtils.show(ZMAuthActivity.this, "请输入正确验证码");
        }
        return valid;
    }

    private void showLoading(boolean show) {
        if (show) {
            // The first call creates the dialog through DialogUtil.showLoadingDialog; later calls
            // show the same instance again.
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showLoadingDialog(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 认证失败提示弹窗
     *
     * @param isShowTwoBtn 是否显示人工认证
     */
    private void showAuthFailDialog(boolean isShowTwoBtn) {
        // The two-button form is used from the second failure on; otherwise only a retry dialog
        // appears.
        if (isShowTwoBtn) {
            String title = getString(R.string.vs);
            String subTitle = getString(R.string.vr);
            DialogUtil.showDialog(this, title, subTitle,
                    "人工认证", "重新填写", true, true,
                    new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            // The current inputs and token are handed to the manual authentication
                            // page; finish() posts no -1 here because authSubmitted is already
                            // true.
                            String realname = nameInput.getText().trim();
                            String idCard = idCardInput.getText().trim();
                            if (fromType == 2) {
                                EventBus.getDefault().post(new ZMAuthEvent(2));
                            }
                            PageLauncher.startManualAuthActivity(ZMAuthActivity.this, realname, idCard, token);
                            finish();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {
                            dialog.dismiss();
                            // Clears both identity fields and moves focus to the name so the user
                            // can type them again.
                            idCardInput.setText("");
                            nameInput.setText("");
                            nameInput.setFocusable(true);
                            nameInput.requestFocus();
                            nameInput.requestFocusFromTouch();
                        }
                    });
        } else {
            DialogUtil.showRetryDialog(this, true,
                    new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {

                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            // Drops pending countdown messages so none run against a destroyed activity.
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (zmAuthTask != null) {
            // Released and cleared so the helper does not outlive the screen.
            zmAuthTask.release();
            zmAuthTask = null;
        }
    }

    /**
     * 芝麻认证成功
     */
    @Override
    public void onAuthSuccess() {
        showLoading(false);
        // Same ending as error code 1000 in submitRealName: toast, event 1 when fromType is 2,
        // RESULT_OK, finish.
        ToastUtils.show(getApplicationContext(), R.string.abh);
        if (fromType == 2) {
            EventBus.getDefault().post(new ZMAuthEvent(1));
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 芝麻认证失败
     */
    @Override
    public void onAuthFail(boolean fromService) {
        showLoading(false);
        // First failure gives showAuthFailDialog(false); second and later failures give the manual
        // authentication option.
        failCount++;
        if (fromType == 2) {
            EventBus.getDefault().post(new ZMAuthEvent(0));
        }
        showAuthFailDialog(failCount >= 2);
    }

    /**
     * 取消芝麻认证
     */
    @Override
    public void onAuthCancel() {
        // Only hides the loading dialog, leaving the form filled so the user can submit again.
        showLoading(false);
    }

    /**
     * Static, with only a weak reference, so delayed countdown messages do not keep a closed
     * activity in memory.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<ZMAuthActivity> activityRef;

        public ActivityHandler(ZMAuthActivity activity) {
            super();
            activityRef = new WeakReference<ZMAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZMAuthActivity mActivity = activityRef.get();
            // Messages that arrive after the activity was collected or started finishing are
            // ignored.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Removing pending message 2 before sending a new one keeps a single countdown
                // chain even if start is requested twice.
                case 1:// 第一次倒计时
                    mActivity.sendCodeButton.setEnabled(false);
                    mActivity.timerHandler.removeMessages(2);
                    mActivity.timerHandler.sendEmptyMessage(2);
                    break;
                case 2:// 逐次倒计时
                    // Each tick decrements, then queues a label refresh (-1) and either the next
                    // tick after 1000 ms or the end (0). From 30, ticks show 29s down to 0s; the
                    // next tick makes -1, and message 0, queued after the refresh, restores the
                    // label and resets to 30.
                    mActivity.countdown--;
                    mActivity.timerHandler.sendEmptyMessage(-1);
                    if (mActivity.countdown < 0) {
                        mActivity.timerHandler.sendEmptyMessage(0);
                    } else {
                        mActivity.timerHandler.removeMessages(2);
                        mActivity.timerHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
                case -1:
                    mActivity.sendCodeButton.setText(mActivity.getResources().getString(R.string.a5a)
                            + mActivity.countdown + "s");
                    break;
                case 0:// 结束
                    // Re-enables the button and resets the counter so a new send can start a fresh
                    // 30-second countdown.
                    mActivity.sendCodeButton.setEnabled(true);
                    mActivity.countdown = 30;
                    mActivity.sendCodeButton.setText(mActivity.getResources().getString(R.string.a59));
                    break;
            }
        }

    }

    private void showVerifyCodeDialog() {
        // The dialog is built once; a new image is fetched only when the dialog becomes visible,
        // not when it is already showing.
        if (verifyCodeDialog == null) {
            createVerifyCodeDialog();
            verifyCodeDialog.show();
            loadImageCode();
        } else {
            if (!verifyCodeDialog.isShowing()) {
                verifyCodeDialog.show();
                loadImageCode();
            }
        }
        if (verifyCodeInput != null) {
            // The keyboard is requested 100 ms later, after the dialog has had time to appear.
            verifyCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtil.showSoftInput(getActivity(), verifyCodeInput);
                }
            }, 100);
        }
    }

    private void dismissVerifyCodeDialog() {
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
    }

    private void createVerifyCodeDialog() {
        verifyCodeDialog = new Dialog(this, R.style.d0);
        View contentView = LayoutInflater.from(this).inflate(R.layout.kx, null);
        Window dlgWin = verifyCodeDialog.getWindow();
        dlgWin.setWindowAnimations(R.style.gh);
        dlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams dlgLp = dlgWin.getAttributes();
        // Fixed width of 275 dp converted to pixels; the height wraps its content.
        dlgLp.width = DisplayUtil.dip2px(this, 275.0F);
        dlgLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgWin.setAttributes(dlgLp);
        verifyCodeDialog.setContentView(contentView);
        verifyCodeDialog.setCancelable(true);
        verifyCodeInput = (EditText) contentView.findViewById(R.id.afe);
        verifyCodeImage = (ImageView) contentView.findViewById(R.id.afd);
        // Taps on the image go to the activity's onClick, which reloads the image.
        verifyCodeImage.setOnClickListener(this);
        contentView.findViewById(R.id.afg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the typed code with the key of the last loaded image, or an empty key if
                // none has arrived yet.
                if (!TextUtils.isEmpty(verifyCodeInput.getText())) {
                    sendSmsCode(verifyCodeInput.getText().toString(),
                            imageCodeData != null ? imageCodeData.mVerifyKey : "");
                    showTipPopup();
                } else {
                    ToastUtils.show(getActivity(), "请输入验证码", Gravity.CENTER);
                }
            }
        });
        contentView.findViewById(R.id.aff).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyCodeDialog.dismiss();
            }
        });
        verifyCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal clears the typed code so the dialog always reopens empty.
                verifyCodeInput.setText("");
            }
        });
    }

    private void loadImageCode() {
        // Created lazily and reused for every refresh.
        if (imageCodeProtocol == null) {
            imageCodeProtocol = new ImgVerifyCodeProtocol();
        }
        if (!codeRequesting) {
            codeRequesting = true;
            imageCodeProtocol.request("SmsCheckCode", new ImgVerifyCodeProtocol.Callback() {

                @Override
                public void onSuccess(ImgVerifyCode imgData) {
                    codeRequesting = false;
                    // Stored before the finishing check, so the key used by the confirm button
                    // always matches the newest image.
                    imageCodeData = imgData;
                    // verifyCodeImage is null until the dialog has been created, so the image is
                    // not set in that case.
                    if (isFinishing() || verifyCodeImage == null) return;
                    verifyCodeImage.setImageBitmap(imgData.mVerifyCode);
                    verifyCodeInput.setText("");
                }

                @Override
                public void onFail() {
                    codeRequesting = false;
                    if (isFinishing() || verifyCodeImage == null) return;
                    // On failure a placeholder drawable replaces the image; the typed code is left
                    // as is.
                    verifyCodeImage.setImageResource(R.drawable.a7a);
                }

                @Override
                public void onNetworkError() {
                    codeRequesting = false;
                    if (isFinishing()) return;
                    ToastUtils.show(getActivity(), "请检查你的网络", Gravity.CENTER);
                }
            });
        }
    }

    private void showTipPopup() {
        if (tipPopup == null) {
            tipPopup = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            tipPopup.setContentView(View.inflate(getActivity(), R.layout.k3, null));
            // Neither focusable nor touchable, so the hint never takes input from the verify code
            // dialog under it.
            tipPopup.setFocusable(false);
            tipPopup.setTouchable(false);
            tipPopup.setOutsideTouchable(false);
            tipPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Shown only when the loading dialog exists but is hidden and the verify dialog has been
        // created; it is anchored to the bottom of that dialog's window, offset by -20 dp.
        if (loadingDialog != null && !loadingDialog.isShowing() && verifyCodeDialog != null) {
            tipPopup.showAtLocation(verifyCodeDialog.getWindow().getDecorView(), Gravity.BOTTOM, 0, -DisplayUtil.dip2px(getActivity(), 20.0F));
        }
    }

    private void dismissLoading() {
        // Like showLoading(false), but only dismisses when the dialog is actually showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posts event -1 on any exit before a real-name submission, including the empty-token exit
        // in initData, but only when fromType is 2.
        if (!authSubmitted && fromType == 2) {
            EventBus.getDefault().post(new ZMAuthEvent(-1));
        }
    }

}
