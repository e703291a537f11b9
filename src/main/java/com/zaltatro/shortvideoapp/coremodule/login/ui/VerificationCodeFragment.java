/*
 * Drives the code-entry step that PhoneInputFragment opens with the phone number and business id
 * as arguments. It shows the number with a "+86" prefix and enables submit only when the input
 * reports complete. A submit passes a throttle, checks the phone and code, then logs in through
 * UserHelper behind a blocking dialog. Success records the login way in preferences and finishes
 * the host activity. A countdown runs on a static Handler from the moment views are built: each
 * second it decrements and redraws the label, and at zero it pops back to phone input. onDetach
 * cancels every pending countdown message.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import java.lang.ref.WeakReference;

public class VerificationCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message kinds: START begins a countdown, COUNTING is one tick, UPDATE_VIEW redraws the
     * label, and END resets the count and pops back.
     */
    private static final int HANDLE_MESSAGE_START_UPDATE_VIEW = -1;
    private static final int HANDLE_MESSAGE_START_END = 0;
    private static final int HANDLE_MESSAGE_START_START = 1;
    private static final int HANDLE_MESSAGE_START_COUNTING = 2;

    private CountdownHandler countdownHandler;
    private VerificationCodeInput codeInput;
    private SmsCodeHelper phoneChecker;
    private Dialog loadingDialog;
    private String phoneNumber;
    private int businessId;
    private TextView countdownText;
    private ImageView submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneChecker = new SmsCodeHelper(getActivity());
        // Holds the fragment only weakly, so delayed ticks still queued do not keep it alive.
        countdownHandler = new CountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the phone stays null, and submitCode then rejects it through
            // isValidPhone.
            businessId = bundle.getInt("business_id");
            phoneNumber = bundle.getString("phone_num");
        }
        initViews(view);
    }

    private void initViews(View view) {
        countdownText = (TextView)findView(view, R.id.rg);
        // Submit starts disabled and is enabled only by the input's completion callback.
        submitButton = (ImageView)bindClick(view, R.id.re, this);
        submitButton.setEnabled(false);
        ((TextView)findView(view, com.umeng.umzid.R.id.title)).setText("+86" + " " + phoneNumber);
        bindClick(view, R.id.acp, this);
        codeInput = (VerificationCodeInput) findView(view, R.id.hh);
        codeInput.setOnCompleteListener(new VerificationCodeInput.CompleteListener() {
            @Override
            public void onComplete(boolean complete) {
                submitButton.setEnabled(complete);
            }

            @Override
            public void onChanged(String text) {
            }
        });
        startCountdown();
    }

    @Override
    public void onClick(View view) {
        // One throttle guards both buttons, so repeated taps within its window are dropped.
        if (!ActionThrottle.tryAcquire1s()) {
            return;
        }
        switch (view.getId()) {
            case R.id.acp:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.re:
                DeviceUtils.hideSoftInput(getActivity());
                submitCode(codeInput.getText());
                break;
        }
    }

    private void submitCode(String code) {
        // Rechecks the number from the arguments, then requires a non-empty code, before any login
        // request starts.
        if (!phoneChecker.isValidPhone(phoneNumber)) {
            return;
        }
        if (!phoneChecker.checkNotEmpty(code)) {
            return;
        }
        loginWithCode(phoneNumber, code);
    }

    private void loginWithCode(String phone, String verifyCode) {
        showLoading();
        doLogin(phone, verifyCode);
    }

    private void doLogin(String phone, String verifyCode) {
        // On success, this activity is finished instead of just being popped.
        UserHelper.loginByVerifyCode(getActivity(), phone, verifyCode, new UserCallback() {
            @Override
            public void onSuccess(UserInfo user) {
                if (isActivityInvalid()) {
                    return;
                }
                // Records the code-based login as the last login way before the activity closes.
                PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
                dismissLoading();
                ToastUtils2.showToast(getActivity(), "登录成功");
                getActivity().finish();
            }

            @Override
            public void onFailure(int code, String msg, String msgDetail) {
                if (isActivityInvalid()) {
                    return;
                }
                dismissLoading();
                // Shows the login failure message from the callback.
                ToastUtils2.showToast(getActivity(), msg);
            }

            @Override
            public void onCancel() {
                if (isActivityInvalid()) {
                    return;
                }
                dismissLoading();
                ToastUtils2.showToastRes(getActivity(), R.string.yt);
            }
        });
    }

    private boolean isActivityInvalid() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing all handler messages ends the countdown, because every tick is itself a queued
        // message.
        if (null != phoneChecker) {
            phoneChecker.stopListening();
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = DialogUtils.showDefaultDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    void startCountdown() {
        countdownHandler.sendEmptyMessage(HANDLE_MESSAGE_START_START);
    }

    /**
     * Static, so it holds no hidden outer reference. The fragment is reached through a weak
     * reference that may already be cleared.
     */
    private static class CountdownHandler extends Handler {

        WeakReference<VerificationCodeFragment> activityRef;
        /**
         * Seconds left. It lives on the handler and returns to 60 only when END runs.
         */
        private int countdownSeconds = 60;

        public CountdownHandler(VerificationCodeFragment activity) {
            activityRef = new WeakReference<VerificationCodeFragment>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final VerificationCodeFragment activity = activityRef.get();
            if (activity != null) {
                // Late messages after the activity is finishing are dropped without touching
                // views.
                if (activity.getActivity() == null || activity.getActivity().isFinishing()) {
                    return;
                }
                switch (message.what) {
                    case HANDLE_MESSAGE_START_UPDATE_VIEW:
                        // Shows the current remaining seconds, for example "(59)s" on the first
                        // tick.
                        String text = "没有收到？重发(" + countdownSeconds + ")s";
                        activity.countdownText.setText(text);
                        break;
                    case HANDLE_MESSAGE_START_END:
                        countdownSeconds = 60;//重置计时时间
                        // When the countdown expires, the code screen pops back to phone input.
                        activity.getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case HANDLE_MESSAGE_START_START:
                        // Clears any pending tick first, so a restart never runs two tick chains
                        // in parallel.
                        removeMessages(HANDLE_MESSAGE_START_COUNTING);
                        sendEmptyMessage(HANDLE_MESSAGE_START_COUNTING);
                        break;
                    case HANDLE_MESSAGE_START_COUNTING:
                        // The first tick runs immediately and turns 60 into 59. Ticks then come
                        // one second apart, so 0 is reached about 59 seconds after start and END
                        // follows.
                        countdownSeconds --;
                        sendEmptyMessage(HANDLE_MESSAGE_START_UPDATE_VIEW);
                        if (countdownSeconds <= 0) {
                            sendEmptyMessage(HANDLE_MESSAGE_START_END);
                        } else {
                            // Exactly one delayed tick stays queued at a time.
                            removeMessages(HANDLE_MESSAGE_START_COUNTING);
                            sendEmptyMessageDelayed(HANDLE_MESSAGE_START_COUNTING, 1 * 1000);
                        }
                        break;
                }
            }
        }
    }
}
