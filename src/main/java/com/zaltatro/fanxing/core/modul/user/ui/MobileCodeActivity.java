/*
 * Lets the user enter an SMS verification code for the phone number passed in the intent, typed on
 * a custom in-app keyboard instead of the system one. A java.util.Timer ticks every second on its
 * own thread and posts message 1 to MobileCodeHandler, which runs the 30-second resend countdown
 * on the thread that created the handler. Codes picked up by SmsCodeHelper arrive as message 4 and
 * fill the input. Submitting logs in with the code when isRegister is set; otherwise it checks the
 * code through SendMobileCodeRequest. onDestroy stops both the timer and the SMS listener.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.keyboard.widget.KeyboardHelper;
import com.zaltatro.fanxing.modul.keyboard.widget.KeyboardListener;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class MobileCodeActivity extends BaseUIActivity implements
        View.OnClickListener, KeyboardListener {

    /**
     * Assigned by the MobileCodeHandler constructor, so it is set only once init has created the
     * handler; handleMessage reads the countdown label through it.
     */
    private Resources resources;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Created in init before the SMS listener and the timer use it; every update that comes from
     * another thread goes through it.
     */
    private MobileCodeHandler mobileHandler;
    /**
     * 手机号
     */
    private String phone;
    /**
     * 是否为注册
     */
    private boolean isRegister;
    /**
     * The resend label. It is assigned only when the phone extra has at least 11 characters and
     * stays disabled until the countdown reaches 0.
     */
    private TextView countdownText;
    /**
     * Counted down from 30 by message 1. While it sits at 0 the resend label is enabled, and a
     * successful resend puts it back to 30.
     */
    private int countdownSeconds = 30;
    /**
     * A reused buffer for the countdown label, cleared before each rebuild.
     */
    private StringBuilder countdownBuilder;
    private Button nextButton;
    private SendMobileCodeRequest smsRequest;
    private SmsCodeHelper smsCodeWatcher;
    private KeyboardHelper keyboardHelper;
    private FXInputEditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.la);
        initTitleBar(true);
        init();
        initTopRightHelp();
        // Must follow init, because the timer task posts to mobileHandler, which init creates.
        startTimer();
    }

    private void init() {
        mobileHandler = new MobileCodeHandler(this);
        smsCodeWatcher = new SmsCodeHelper(MobileCodeActivity.this);
        countdownBuilder = new StringBuilder();

        // Listens for incoming SMS right away. A received code is handed to the handler as message
        // 4, and handleMessage writes it into the input.
        smsCodeWatcher.listenForSms(mobileHandler,
                new SmsCodeHelper.SmsCallback() {
                    @Override
                    public void onCodeReceived(String code) {
                        if (code.length() < 4) {//如果短信中的验证码少于4位，视为无效
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.obj = code;
                        msg.what = 4;
                        mobileHandler.sendMessage(msg);
                    }
                });

        Intent intent = getIntent();
        phone = intent.getStringExtra("key_mobile_number");
        isRegister = intent.getBooleanExtra("key_is_register", false);
        keyboardHelper = new KeyboardHelper(findViewById(R.id.cb), getActivity());
        keyboardHelper.setKeyboardListener(this);
        keyboardHelper.initKeyboard();
        // Shows the number in groups of three, four and the rest. For example, an eleven-character
        // number becomes three, four and four characters separated by spaces.
        if(!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            ((TextView) findViewById(R.id.ags)).setText(phone.substring(0,3)+" "+phone.substring(3,7)+" "+phone.substring(7));
            countdownText = (TextView) findViewWithClick(R.id.agt, this);
            countdownText.setEnabled(false);
        }
        //完成按钮
        nextButton = (Button) findViewWithClick(R.id.agz, this);

        codeInput = (FXInputEditText) findViewWithClick(R.id.agy, this);
        codeInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
            }
        });
        // The code field keeps focus and a visible cursor while the system keyboard is suppressed,
        // so only the custom keyboard edits it.
        disableSoftKeyboard(codeInput.getEditText());
        codeInput.getEditText().requestFocus();
        codeInput.getEditText().setCursorVisible(true);
        codeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Next is enabled only for four or more characters; an empty or three-character
                // code keeps it disabled.
                if (TextUtils.isEmpty(text) || text.length() < 4) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        getTitleBar().getTopLeftImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTopRightHelp() {
        TextView topRightView = new TextView(this);
        topRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        topRightView.setTextColor(getResources().getColor(R.color.e2));
        topRightView.setPadding(0, 0, 30, 0);
        topRightView.setText("遇到问题");
        topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.openFeedBack(getActivity());
            }
        });
        setTopRightView(topRightView);
    }

    /**
     * The key matching R.string.ym hides the custom keyboard. Other keys are appended while the
     * code has fewer than 11 characters, and the cursor then moves to the end. Example: once 11
     * characters are entered, further keys change nothing.
     */
    @Override
    public void onKeyClick(String keyValue) {
        if (keyValue.equals(getResources().getString(R.string.ym))) {
            if (keyboardHelper != null) {
                keyboardHelper.hideKeyboard();
                return;
            }
        }
        if (codeInput != null) {
            if (TextUtils.isEmpty(codeInput.getText())) {
                codeInput.setText(keyValue);
            } else if (codeInput.getText().length() < 11) {
                codeInput.setText(codeInput.getText() + keyValue);
            }
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    @Override
    public void onDeleteKey() {
        if (codeInput != null) {
            if (TextUtils.isEmpty(codeInput.getText())) {
                return;
            }
            // Drops the last character; an empty field is left unchanged.
            codeInput.setText(codeInput.getText().substring(0, codeInput.getText().length() - 1));
        }
    }

    /**
     * Schedules the task with no initial delay and a one-second period, so the first label, ending
     * in 30s, appears immediately. The task and timer are created only when absent.
     */
    private void startTimer() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    mobileHandler.sendEmptyMessage(1);
                }
            };
        }
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Both are nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled
     * again; startTimer then builds new ones.
     */
    private void stopTimer() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (smsCodeWatcher != null) {
            smsCodeWatcher.stopListening();
        }
    }

    /**
     * Resends the code with no captcha values. On success it re-registers the SMS listener, sets
     * isRegister true only when verifyType is 5, disables the resend label and resets the count to
     * 30. The still-running timer then restarts the countdown on its next tick.
     */
    private void requestSmsCode(String phone) {
        if (smsRequest == null) {
            smsRequest = new SendMobileCodeRequest(this);
        }
        smsRequest.sendMobileCode(phone, 5, null, null, new SendMobileCodeRequest.SendCodeCallback() {

            // A shared guard for all three callbacks: nothing is shown once the activity is gone
            // or finishing.
            private boolean isDetached() {
                return getActivity() == null || getActivity().isFinishing();
            }

            @Override
            public void onSuccess(int loginType, int verifyType) {
                if (isDetached()) {
                    return;
                }
                ToastUtils2.showToastRes(getActivity(), R.string.yx);
                smsCodeWatcher.listenForSms(mobileHandler,
                        new SmsCodeHelper.SmsCallback() {
                            @Override
                            public void onCodeReceived(String code) {
                                if (code.length() < 4) {//如果短信中的验证码少于4位，视为无效
                                    return;
                                }
                                Message msg = Message.obtain();
                                msg.obj = code;
                                msg.what = 4;
                                mobileHandler.sendMessage(msg);
                            }
                        });
                isRegister = verifyType == 5;
                countdownText.setEnabled(false);
                countdownSeconds = 30;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isDetached()) {
                    return;
                }
                ToastUtils.showToast(getActivity(), errMsg);
            }

            @Override
            public void onNoNetwork() {
                if (isDetached()) {
                    return;
                }
                ToastUtils2.showToastRes(getActivity(), R.string.yt);
            }
        });
    }

    /**
     * The code field and the views agu to agx all open the custom keyboard; agt resends the code
     * and agz submits it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agy:
            case R.id.agu:
            case R.id.agv:
            case R.id.agw:
            case R.id.agx:
                if (keyboardHelper != null) {
                    keyboardHelper.showKeyboard();
                }
                break;
            case R.id.agt:
                requestSmsCode(phone);
                break;
            case R.id.agz:
                submitCode();
                break;
            default:
                break;
        }

    }

    /**
     * Next stays disabled while the request runs. With isRegister the code logs in directly, and
     * on success LAST_FAST_LOGIN_VALUE is stored under LAST_LOGIN_WAY_KEY before the activity
     * finishes. Otherwise the code is checked with checkMobileCode, and the result is posted to
     * the handler as message 2 carrying the code, or as message 3.
     */
    private void submitCode() {
        nextButton.setEnabled(false);

        // Clears the shared countdown buffer; handleMessage rebuilds it on the next tick anyway.
        countdownBuilder.delete(0, countdownBuilder.length());

        final String code = codeInput.getText();

        if (isRegister) {
            UserHelper.loginByVerifyCode(getActivity(), phone, code, new UserCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    nextButton.setEnabled(true);
                    PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void onFailure(int errCode, String errMsg, String exceptionMsg) {
                    if (isActivityInvalid()) {
                        return;
                    }
                    nextButton.setEnabled(true);
                    ToastUtils2.showToast(getActivity(), errMsg);
                }

                @Override
                public void onCancel() {
                    if (isActivityInvalid()) {
                        return;
                    }
                    nextButton.setEnabled(true);
                    ToastUtils2.showToastRes(getActivity(), R.string.yt);
                }
            });
        } else {
            if (smsRequest == null) {
                smsRequest = new SendMobileCodeRequest(this);
            }

            smsRequest.checkMobileCode(phone, 1, code, new SendMobileCodeRequest.MobileVerifyCallback() {
                @Override
                public void onSuccess() {
                    Message msg = Message.obtain();
                    msg.obj = code;
                    msg.what = 2;
                    mobileHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String errMsg) {
                    mobileHandler.sendEmptyMessage(3);
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtils2.showToast(getActivity(), errMsg);
                    } else {
                        ToastUtils2.showToastRes(getActivity(), R.string.yn);
                    }
                }

                @Override
                public void onNoNetwork() {
                    ToastUtils2.showToastRes(getActivity(), R.string.yt);
                }
            });
        }
    }


    /**
     * Declared static so it holds no implicit reference to the activity. The activity is reached
     * through a WeakReference, and each message is dropped once the activity is collected or
     * finishing.
     */
    private static class MobileCodeHandler extends Handler {

        private final WeakReference<MobileCodeActivity> activityWeakReference;

        public MobileCodeHandler(MobileCodeActivity activity) {
            activityWeakReference = new WeakReference<MobileCodeActivity>(
                    activity);
            activity.resources = activity.getResources();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MobileCodeActivity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Shows the current value, then decrements it. At 30 the label ends in "(30s)"
                    // and the field becomes 29; after the tick that shows 1s the value is 0. From
                    // then on each tick sets the plain label and enables it, until a resend resets
                    // the count.
                    if (activity.countdownSeconds > 0) {
                        activity.countdownBuilder.delete(0,
                                activity.countdownBuilder.length());
                        activity.countdownBuilder
                                .append(activity.resources.getString(R.string.yo))
                                .append("(")
                                .append(activity.countdownSeconds--).append("s)");
                        activity.countdownText.setText(activity.countdownBuilder);
                    } else if (activity.countdownSeconds == 0) {
                        activity.countdownText.setText(R.string.yo);
                        activity.countdownText.setEnabled(true);
                    }
                    break;
                case 4:
                    // The code from the SMS listener is written into the input only if the field
                    // exists.
                    String code  = (String) msg.obj;
                    if(activity.codeInput != null) {
                        activity.codeInput.setText(code);
                    }
                default:
                    break;

            }
        }
    }



    /**
     * Keeps the system keyboard from appearing for the field by setting the window to always hide
     * soft input. On API 16 and up it calls setShowSoftInputOnFocus(false) through reflection, and
     * on API 14–15 setSoftInputShownOnFocus(false). Below 14, or when the method is not found, it
     * sets the input type to TYPE_NULL instead; other reflection errors are only logged.
     */
    public void disableSoftKeyboard(EditText editText) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if (currentVersion >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
