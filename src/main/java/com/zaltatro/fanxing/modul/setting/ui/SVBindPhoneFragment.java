/*
 * Runs the screen where a user binds or changes a phone number by SMS code, with its flow picked
 * by the integer fromSource read from the fragment arguments. setupStepUi sets the title, button
 * text and codeType for that source, and the send-code button asks the server for an SMS code. A
 * successful send starts SMS listening and a countdown driven by CountdownHandler messages;
 * failures with some codes open a reusable captcha dialog. Submit checks the inputs, then goes to
 * one of bindPhoneWithCode, bindPhoneWithUserId, verifyAndBind or loginAndBind, and onBindSuccess
 * decides what the screen does after a bind.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.core.modul.user.model.PhoneChangedEvent;
import com.zaltatro.fanxing.core.protocol.account.MobileChangeProtocol;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.coremodule.login.captcha.CaptchaDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Handles its own clicks for the hide-keyboard area, the send-code button and the submit button;
 * all three go through the one onClick below.
 */
public class SVBindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for CountdownHandler: START begins a run, TICK counts one second, RESET
     * redraws the button label with the seconds left, and STOP re-enables the button.
     */
    private static final int MSG_COUNTDOWN_START = 1;
    private static final int MSG_COUNTDOWN_STOP = 0;
    private static final int MSG_COUNTDOWN_RESET = -1;
    private static final int MSG_COUNTDOWN_TICK = 2;

    private TextView tipText;
    private Button sendCodeButton;
    private Button submitButton;

    private FXInputEditText phoneInput;
    private FXInputEditText codeInput;
    private FXInputEditText passwordInput;

    /**
     * Checks phone and code input and listens for incoming SMS; listening starts after a
     * successful send and is stopped in onDestroy.
     */
    private SmsCodeHelper validator;
    private CountdownHandler countdownHandler;
    private CaptchaDialog captchaDialog;
    private String captchaPhone;
    /**
     * The phone and code type of the latest captcha request, kept in fields so the one reused
     * dialog listener always resends those values.
     */
    private int captchaType;

    /**
     * Seconds left in the countdown; the first run starts at 60, and STOP sets it to 30, so each
     * later run lasts 30 ticks.
     */
    private int countdownSeconds = 60;
    /**
     * SMS code type sent with both the send and the check requests; setupStepUi sets it to 2 or 4,
     * or leaves it 0 for an unknown source.
     */
    private int codeType;

    /**
     * Used only when fromSource is 6, where onCreate overwrites them from the arguments and they
     * are passed on to bindPhoneWithUserId.
     */
    private String oldPhone = "";
    private String oldValidateCode = "";
    private String userPhone;
    private String userAccount;
    private String userPwdMd5;

    private PopupWindow loadingPopup;

    //来源页面，决定绑定流程
    private int fromSource = 1;

    private View agreementRow;
    private View captchaRow;

    /**
     * Guards loginAndBind against a second submit while a login request is pending; each callback
     * clears it unless the activity is already gone.
     */
    private boolean isSubmitting = false;

    //region 生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before the views exist, so setupStepUi can later use fromSource,
        // userPhone and the other values stored here.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            fromSource = args.getInt("KEY_FROM_SOURCE", 1);

            // Source 8 needs an account and a hashed password, and source 6 needs the old phone
            // and its code; when one is missing, a toast is shown and the activity finishes,
            // though the rest of onCreate still runs.
            if (fromSource == 8) {
                userAccount = args.getString("KEY_USER_ACCOUNT");
                userPwdMd5 = args.getString("KEY_USER_PWDMD");
                if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPwdMd5)) {
                    ToastUtils2.show(getContext(), "数据异常，请返回重新输入帐号密码");
                    getActivity().finish();
                }
            } else if (fromSource == 5) {
                userPhone = args.getString("KEY_USER_PHONE");
            } else if (fromSource == 6) {
                oldPhone = args.getString("KEY_OLD_PHONE_NUMBER");
                oldValidateCode = args.getString("KEY_OLD_VALIDATE_CODE");
                if (TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(oldValidateCode)) {
                    ToastUtils2.show(getContext(), "数据异常，请返回重新输入帐号密码");
                    getActivity().finish();
                }
            }
        }

        updateTitleBar();
        // The handler is created here, before initViews, because autoSendCode can start a send,
        // and then a countdown, as soon as the view is built.
        validator = new SmsCodeHelper(getActivity());
        countdownHandler = new CountdownHandler(this);
    }

    private void updateTitleBar() {
        // Only source 7 changes the title bar background, through the host activity's top bar.
        if (fromSource == 7) {
            ((BaseUIActivity) getActivity()).getTopBar().getTitleBar()
                    .setBackgroundResource(R.drawable.a3n);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; the views are looked up and wired later in initViews, once
        // onViewCreated runs.
        return inflater.inflate(R.layout.qc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the SMS listening that requestVerifyCode starts after a successful send, so no
        // code arrives after the fragment is destroyed.
        if (validator != null) {
            validator.stopListening();
        }
    }
    //endregion

    //region 初始化
    private void initViews(View rootView) {
        tipText = (TextView) findView(rootView, R.id.b1a);
        phoneInput = (FXInputEditText) findView(rootView, R.id.b1b);
        codeInput = (FXInputEditText) findView(rootView, R.id.b1c);
        // Both fields take digits only, for the phone number and the SMS code.
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        sendCodeButton = (Button) bindClick(rootView, R.id.acb, this);
        bindClick(rootView, R.id.b1_, this);
        submitButton = (Button) bindClick(rootView, R.id.b1h, this);

        // The two listeners together keep submit enabled only while both fields have text:
        // clearing either one disables it, and typing into one enables it only if the other is
        // non-empty. For example, phone "138" with an empty code leaves submit disabled until one
        // code digit is typed.
        phoneInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (codeInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });
        codeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (phoneInput.getText().length() > 0) {
                    submitButton.setEnabled(true);
                }
            }
        });
        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        codeInput.getEditText().setPadding(0, 0, 0, 0);

        passwordInput = (FXInputEditText) findView(rootView, R.id.b1e);
        CheckBox showPasswordCB = (CheckBox) findView(rootView, R.id.b1f);
        // Checked shows the password as plain text, and unchecked masks it again.
        showPasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.getEditText().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        agreementRow = findView(rootView, R.id.b1d);
        captchaRow = findView(rootView, R.id.b1g);

        // setupStepUi must run before autoSendCode, because for source 5 it fills the phone field
        // that autoSendCode then reads.
        setupStepUi();
        autoSendCode();
    }

    private void setupStepUi() {
        // Reset to 0 so an unknown source leaves the code type at 0, with submit labelled "完成".
        codeType = 0;

        String title = "";
        String buttonText;
        switch (fromSource) {
            case 1:
                buttonText = getResources().getString(R.string.ac3);
                codeType = 2;
                break;
            case 2:
                // Source 2 depends on the session: when both login type and user type are 0 it
                // shows a title and no extra rows, and otherwise it shows the agreement and
                // captcha rows with no title.
                if (LoginSession.getLoginType() == 0 && LoginSession.getUserType() == 0) {
                    buttonText = getResources().getString(R.string.acr);
                    codeType = 2;
                    title = getResources().getString(R.string.ac_);
                } else {
                    buttonText = getResources().getString(R.string.ac3);
                    agreementRow.setVisibility(View.VISIBLE);
                    captchaRow.setVisibility(View.VISIBLE);
                    codeType = 2;
                }
                break;
            case 3:
                buttonText = getResources().getString(R.string.acr);
                codeType = 4;
                title = getResources().getString(R.string.aca);
                break;
            case 4:
                buttonText = getResources().getString(R.string.acr);
                codeType = 2;
                title = getResources().getString(R.string.acd);
                break;
            case 5:
                // Source 5 shows the phone passed in the arguments, locked against editing and
                // with no clear icon, so the code is always sent to that number.
                phoneInput.setShowClearIcon(false);
                phoneInput.setText(userPhone);
                phoneInput.getEditText().setEnabled(false);
                phoneInput.getEditText().setTextColor(getResources().getColor(R.color.s7));
                phoneInput.getEditText().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                buttonText = getResources().getString(R.string.acr);
                codeType = 4;
                title = getResources().getString(R.string.ace);
                break;
            case 6:
                buttonText = getResources().getString(R.string.ac3);
                codeType = 2;
                title = getResources().getString(R.string.acb);
                break;
            case 7:
                buttonText = getResources().getString(R.string.abu);
                codeType = 2;
                title = getResources().getString(R.string.ac5);
                // Source 7 alone adds a skip entry to the top bar, which lets the user leave
                // without binding.
                addSkipButton();
                break;
            case 8:
                buttonText = getResources().getString(R.string.ac3);
                codeType = 2;
                title = getResources().getString(R.string.ac8);
                break;
            case 9:
                buttonText = getResources().getString(R.string.ac3);
                codeType = 2;
                title = "应国家主管部门要求，发布短视频需绑定手机号";
                break;
            default:
                buttonText = "完成";
                break;
        }
        // An empty title hides the tip text entirely instead of showing a blank line.
        if (!TextUtils.isEmpty(title)) {
            tipText.setText(title);
            tipText.setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.GONE);
        }
        submitButton.setText(buttonText);
    }

    private void addSkipButton() {
        TextView skip = new TextView(getContext());
        skip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        skip.setTextColor(getResources().getColor(R.color.sq));
        skip.setText("跳过");
        // Padding is converted from 15 dp and 10 dp to pixels for the current screen density.
        int hPadding = DeviceUtils.dpToPx(getContext(), 15);
        int vPadding = DeviceUtils.dpToPx(getContext(), 10);
        skip.setPadding(hPadding, vPadding, hPadding, vPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        ((com.zaltatro.fanxing.core.common.base.BaseUIActivity) getActivity()).addTopBarView(skip, params);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping only finishes the activity, so no bind is made and no session state is
                // changed.
                getActivity().finish();
            }
        });
    }
    //endregion

    //region 点击事件

    @Override
    public void onClick(View v) {
        // All three click targets share this throttle; when tryAcquire1s refuses, the click is
        // ignored.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.b1_) {
            DeviceUtils.hideSoftInput(getActivity());
        } else if (id == R.id.acb) {
            String phone = phoneInput.getText().trim();
            // An invalid phone stops here; whatever message isValidPhone shows, no request is
            // sent.
            if (validator.isValidPhone(phone)) {
                requestVerifyCode(phone, codeType, null, null);
            }
        } else if (id == R.id.b1h) {
            // The submit button goes to refreshOnVisible, which validates the input and picks the
            // flow.
            refreshOnVisible();
        }
    }

    private void autoSendCode() {
        // Only source 5 sends a code without a click, because only that source arrives with the
        // phone already filled and locked.
        if (fromSource == 5) {
            String phone = phoneInput.getText().trim();
            if (validator.isValidPhone(phone)) {
                requestVerifyCode(phone, codeType, null, null);
            }
        }
    }

    //提交手机号和验证码，按来源走不同流程
    private void refreshOnVisible() {
        // Both the phone and the SMS code must pass validation before any flow runs; an invalid
        // phone returns before the code is checked.
        DeviceUtils.hideSoftInput(getActivity());

        String phone = phoneInput.getText().trim();
        String smsCode = codeInput.getText().trim();
        if (!validator.isValidPhone(phone)) {
            return;
        }
        if (!validator.checkNotEmpty(smsCode)) {
            return;
        }

        // Sources 1, 2, 4, 7 and 9 all bind through bindPhoneWithCode with an empty password;
        // sources 3 and 5 only verify the code; source 6 replaces the old number; and source 8
        // logs in and binds in one request.
        switch (fromSource) {
            case 1:
            case 2:
                // The session user id is cast to int here, whereas bindPhoneWithUserId takes it as
                // a long.
                bindPhoneWithCode((int) LoginSession.getUserId(), "", phone, smsCode);
                break;
            case 3:
            case 5:
                verifyAndBind(phone, smsCode);
                break;
            case 4:
            case 9:
                bindPhoneWithCode((int) LoginSession.getUserId(), "", phone, smsCode);
                break;
            case 6:
                bindPhoneWithUserId((int) LoginSession.getUserId(), oldPhone, phone, oldValidateCode, smsCode);
                break;
            case 7:
                bindPhoneWithCode((int) LoginSession.getUserId(), "", phone, smsCode);
                break;
            case 8:
                loginAndBind();
                break;
            default:

                break;
        }
    }

    //endregion

    //region 发送验证码

    private void requestVerifyCode(final String phone, final int type, final String captcha, final String vCode) {
        showLoading();
        // The logged-in user name goes with the request, or an empty string when the session has
        // no user info.
        LoginUserInfo userInfo = LoginSession.getUserInfo();
        SendMobileCodeRequest request = new SendMobileCodeRequest(getActivity());
        request.sendMobileCodeWithUsername(phone, type, captcha, vCode, userInfo != null ? userInfo.getUserName() : "", new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int time, int smsLength) {
                // Callbacks can arrive after the screen has closed, so both the success and
                // failure paths return early when the activity is null or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ToastUtils2.show(AppManager.getApplication(), R.string.adg, Gravity.CENTER);
                //开始监听短信
                validator.listenForSms(countdownHandler, new SmsCodeHelper.SmsCallback() {
                    @Override
                    public void onCodeReceived(String code) {
                        if (codeInput != null) {
                            codeInput.setText(code);
                        }
                    }
                });
                sendCodeButton.setEnabled(false);
                // Starts the countdown only after a successful send, so a failed request leaves
                // the send button enabled.
                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_START);
                hideLoading();
                // Closes the captcha dialog when this send was a retry from it; otherwise
                // dismissCaptcha does nothing because the dialog was never created.
                dismissCaptcha();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // An empty server message is replaced with a fixed fallback text, so the toast is
                // never blank.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "获取验证码失败";
                }
                ToastUtils2.show(getActivity(), errorMsg, Gravity.CENTER);
                // Only these three error codes open the captcha dialog, which resends with the
                // same phone and type plus the captcha values.
                if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {
                    showCaptchaAndSend(phone, type);
                }

                hideLoading();
            }

            @Override
            public void onNoNetwork() {
                // Unlike the other two callbacks, this one does not check whether the activity is
                // still alive before showing the toast.
                ToastUtils2.show(getActivity(), R.string.wv);
                hideLoading();
            }
        });
    }

    private void verifyAndBind(String phone, final String smsCode) {
        showLoading();
        SendMobileCodeRequest request = new SendMobileCodeRequest(getContext());
        // Checks the code without binding; on success source 3 opens the modify-password page and
        // source 5, the only other caller, opens the update-password page.
        request.checkMobileCode(phone, codeType, smsCode, new SendMobileCodeRequest.MobileVerifyCallback() {
            @Override
            public void onSuccess() {
                if (isActivityGone()) return;
                hideLoading();
                if (fromSource == 3) {
                    PageNavigator.openModifyPassword(getActivity());
                } else {
                    PageNavigator.openUpdatePassword(getActivity());
                }
            }

            @Override
            public void onFailure(String msg) {
                if (isActivityGone()) return;
                hideLoading();
                // The server message is shown when present, and otherwise a fixed string resource.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils2.show(getActivity(), msg);
                } else {
                    ToastUtils2.show(getActivity(), R.string.yn);
                }
            }

            @Override
            public void onNoNetwork() {
                if (isActivityGone()) return;
                hideLoading();
                ToastUtils2.show(getActivity(), R.string.yt);
            }
        });
    }

    private void showCaptchaAndSend(final String phone, final int type) {
        // Stored before the dialog is created or shown, so the listener below reads the values of
        // this call.
        captchaPhone = phone;
        captchaType = type;
        if (captchaDialog == null) {
            // The dialog is created once and reused. Its listener reads the phone and type of the
            // latest call, so a retry sends the current ones.
            captchaDialog = new CaptchaDialog(getActivity(), new CaptchaDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String captcha, String vCode) {
                    // A submit with either value empty is dropped, and the dialog stays open.
                    if (!TextUtils.isEmpty(captcha) && !TextUtils.isEmpty(vCode)) {
                        requestVerifyCode(captchaPhone, captchaType, captcha, vCode);
                        showLoading();
                    }
                }
            });
            captchaDialog.show();
        } else {
            // A dialog that is already showing is left as it is rather than shown again.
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

    // endregion

    //region 绑定手机

    private void bindPhoneWithCode(int userId, String password, final String phone, String smsCode) {
        MobileChangeProtocol protocol = new MobileChangeProtocol(getActivity());
        // The password argument is passed through unchanged; every caller shown passes an empty
        // string.
        protocol.updateLoginMobileV2(userId, password, phone, smsCode, new MobileChangeProtocol.MobileChangeCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                onBindSuccess(phone);
            }

            @Override
            public void onError(int errCode, String msg) {
                // A server message wins; otherwise getBindErrorMessage maps the error code to
                // text.
                if (TextUtils.isEmpty(msg)) {
                    msg = getBindErrorMessage(errCode);
                }
                ToastUtils2.show(getActivity(), msg);
            }
        });
    }

    private void bindPhoneWithUserId(long userId, String oldPhone, final String phone, String oldCode, String smsCode) {
        MobileChangeProtocol protocol = new MobileChangeProtocol(getActivity());
        // Replaces the old number, so the request carries both the old phone and code and the new
        // phone and code.
        protocol.updateOldMobile(userId, oldPhone, phone, oldCode, smsCode, new MobileChangeProtocol.MobileChangeCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                onBindSuccess(phone);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = getBindErrorMessage(errCode);
                }
                ToastUtils2.show(getActivity(), msg);
            }
        });
    }

    private void onBindSuccess(String phone) {
        // Sources 3, 5 and 8 never reach here, since their flows do not call the bind methods.
        // Sources 1, 4 and 6 post PhoneChangedEvent and set session state 1; source 2 does so only
        // for non-zero login or user type; and sources 7 and 9 set the state without posting the
        // event.
        switch (fromSource) {
            case 1:
                ToastUtils2.show(getActivity(), R.string.w5);
                getActivity().finish();
                postPhoneChangedEvent(phone);
                LoginSession.setState(1);
                break;
            case 2:
                if (LoginSession.getLoginType() == 0 && LoginSession.getUserType() == 0) {
                    // When login type and user type are both 0, source 2 goes on to set a password
                    // instead of finishing, and posts no event.
                    PageNavigator.openModifyPassword(getContext());
                } else {
                    ToastUtils2.show(getActivity(), R.string.w5);
                    getActivity().finish();
                    postPhoneChangedEvent(phone);
                    LoginSession.setState(1);
                }
                break;
            case 4:
                ToastUtils2.show(getActivity(), R.string.w5);
                postPhoneChangedEvent(phone);
                LoginSession.setState(1);
                // Source 4 stays open after the bind and goes straight to the update-password
                // page.
                PageNavigator.openUpdatePassword(getContext());
                break;
            case 6:
                EventLogger.onEvent("dk_setting_edit_phone_success");
                ToastUtils2.show(getActivity(), R.string.w5);
                // CLEAR_TOP returns to an existing SettingAdminAccountActivity in the task instead
                // of stacking a new one on top.
                Intent intent = new Intent(getActivity(), SettingAdminAccountActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().finish();
                postPhoneChangedEvent(phone);
                LoginSession.setState(1);
                break;
            case 7:
                LoginSession.setState(1);
                ToastUtils2.show(getActivity(), R.string.w5);
                getActivity().finish();
                break;
            case 9:
                LoginSession.setState(1);
                getActivity().finish();
                break;
        }
    }

    /**
     * The new number is sent on the default EventBus as a PhoneChangedEvent, so any subscriber for
     * that type sees it.
     */
    private void postPhoneChangedEvent(String phone) {
        PhoneChangedEvent item = new PhoneChangedEvent(phone);
        EventBus.getDefault().post(item);
    }

    private void loginAndBind() {
        // Source 8 can submit again through refreshOnVisible, so this flag keeps a second login
        // request from starting while one is pending.
        if (isSubmitting) {
            return;
        }
        // The inputs are read and validated again here, even though refreshOnVisible already
        // checked them.
        String smsCode = codeInput.getText().trim();
        final String phone = phoneInput.getText().trim();
        if (!validator.isValidPhone(phone)) {
            return;
        }
        if (!validator.checkNotEmpty(smsCode)) {
            return;
        }

        isSubmitting = true;
        showLoading();
        // The stored account and hashed password are sent together with the new phone and SMS
        // code, so the login and the bind happen in one request.
        UserHelper.loginByAccountWithSmsCode(getActivity(), userAccount, userPwdMd5, null, null, phone, smsCode,
                new UserCallback() {
                    @Override
                    public void onSuccess(UserInfo user) {
                        if (isActivityGone()) return;
                        // Records account login as the last login method before the activity
                        // closes.
                        PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_ACCOUNT_LOGIN_VALUE");
                        hideLoading();
                        isSubmitting = false;
                        ToastUtils2.show(getActivity(), "登录成功");
                        // RESULT_OK tells the calling activity that the login finished.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int errCode, String msg, String reportCode) {
                        if (isActivityGone()) return;
                        hideLoading();
                        isSubmitting = false;
                        // A failure with an empty message hides the loading popup and shows no
                        // toast.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils2.show(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (isActivityGone()) return;
                        hideLoading();
                        isSubmitting = false;
                        ToastUtils2.show(getActivity(), R.string.t2);
                    }
                });
    }

    private String getBindErrorMessage(int errCode) {
        // Falls back to a fixed literal for any code that is not mapped. For example, 30799 gives
        // string w0, 30730 gives w1, -1 gives w4, and 12345 gives the literal.
        String msg = "绑定失败";
        if (30733 == errCode || 30799 == errCode) {
            msg = getString(R.string.w0);
        } else if (30730 == errCode) {
            msg = getString(R.string.w1);
        } else if (-1 == errCode) {
            msg = getResources().getString(R.string.w4);
        }
        return msg;
    }

    //endregion

    //region 加载

    private void showLoading() {
        // Creates the popup once and reuses it; after that, repeated calls change nothing.
        if (loadingPopup == null) {
            loadingPopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = View.inflate(getActivity(), R.layout.k3, null);
            loadingPopup.setContentView(view);
            loadingPopup.setFocusable(false);
            loadingPopup.setTouchable(false);
            loadingPopup.setOutsideTouchable(false);
            loadingPopup.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    private void hideLoading() {
        // Dismisses only a popup that exists and is showing, so it can be called from any callback
        // without a check first.
        if (loadingPopup != null && loadingPopup.isShowing())
            loadingPopup.dismiss();
    }

    //endregion

    //region 倒计时
    private static class CountdownHandler extends Handler {
        /**
         * A weak reference, so queued and delayed messages do not keep the fragment alive after it
         * is gone.
         */
        WeakReference<SVBindPhoneFragment> fragmentRef;

        public CountdownHandler(SVBindPhoneFragment target) {
            fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops every message once the fragment is collected or its activity is gone or
            // finishing, which ends the countdown chain.
            super.handleMessage(msg);
            SVBindPhoneFragment f = fragmentRef.get();

            if (f != null && f.getActivity() != null && !f.getActivity().isFinishing()) {
                switch (msg.what) {
                    case MSG_COUNTDOWN_RESET:
                        // Shows string a5a followed by the seconds left and "s", for example
                        // "…59s" after the first tick.
                        f.sendCodeButton.setText(f.getResources().getString(R.string.a5a) + f.countdownSeconds + "s");
                        break;
                    case MSG_COUNTDOWN_STOP:
                        f.sendCodeButton.setEnabled(true);
                        // Resets the countdown to 30 seconds for the next send, after the first
                        // run used the starting value of 60.
                        f.countdownSeconds = 30;
                        f.sendCodeButton.setText(f.getResources().getString(R.string.a59));
                        break;
                    case MSG_COUNTDOWN_START:
                        f.sendCodeButton.setEnabled(false);
                        // Clears any pending tick first, so starting a second time cannot run two
                        // tick chains at the same time.
                        f.countdownHandler.removeMessages(MSG_COUNTDOWN_TICK);
                        f.countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
                        break;
                    case MSG_COUNTDOWN_TICK:
                        // For example, 60 becomes 59: the label is redrawn and the next tick is
                        // posted 1000 ms later. When the count reaches 0, STOP is posted instead,
                        // which ends the chain and re-enables the button.
                        f.countdownSeconds--;
                        f.countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_RESET);
                        if (f.countdownSeconds <= 0) {
                            f.countdownHandler.sendEmptyMessage(MSG_COUNTDOWN_STOP);
                        } else {
                            f.countdownHandler.removeMessages(MSG_COUNTDOWN_TICK);
                            f.countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                        }
                        break;
                }
            }
        }
    }
    //endregion
}
