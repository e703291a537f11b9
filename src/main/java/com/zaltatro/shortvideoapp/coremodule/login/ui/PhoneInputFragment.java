/*
 * Drives the phone-number step of a login flow. Typing toggles the next button. A tap on next
 * passes a throttle and the host's checkAgreement, then validates the trimmed number, shows a
 * blocking loading dialog and asks AccountCheckProtocol whether the number is registered. That
 * answer picks a business id for the SMS code request. On success the container is replaced with
 * VerificationCodeFragment, which receives the phone and the business id, and the host switches
 * page. Three failure codes open a captcha dialog whose submit repeats the request with the
 * captcha values. The casts require the host to implement AgreementChecker and to be a
 * KRMainLoginActivity.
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
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.account.SmsCodeHelper;
import com.zaltatro.fanxing.core.protocol.account.AccountCheckProtocol;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideoapp.coremodule.login.KRMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.login.captcha.CaptchaDialog;

public class PhoneInputFragment extends BaseFragment implements View.OnClickListener {

    private FXInputEditText phoneInput;
    /**
     * Stays -1 until the account check answers, then becomes 5 or 1 and is handed to the
     * code-entry fragment.
     */
    private int businessId = -1;
    private CaptchaDialog captchaVerifier;
    /**
     * Phone and business id from the most recent captcha-triggering failure, read by the single
     * reused captcha listener.
     */
    private String captchaPhone;
    private int captchaBusinessId;
    private SmsCodeHelper phoneChecker;
    private ImageView nextButton;
    private Dialog loadingDialog;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used to validate the number on submit, and stopped in onDetach.
        phoneChecker = new SmsCodeHelper(getActivity());
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.es, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        bindClick(view, R.id.b4b, this);
        bindClick(view, R.id.rb, this);
        bindClick(view, R.id.acp, this);
        phoneInput = (FXInputEditText) findView(view, R.id.b4e);
        phoneInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        nextButton = (ImageView) findView(view, R.id.rd);
        bindClick(view, R.id.rd, this);
        // Only emptiness is checked here: "1" enables next and clearing the field disables it. The
        // real number check happens on submit.
        phoneInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (text.length() == 0) {
                   setNextEnabled(false);
                } else {
                    setNextEnabled(true);
                }
            }
        });
        phoneInput.getEditText().setPadding(0, 0, 0, 0);
        // The keyboard is raised only while the fragment is marked visible to the user, so
        // fragments built off-screen do not grab input.
        if (getUserVisibleHint()) {
            phoneInput.setFocusable(true);
            DeviceUtils.showSoftInput(getContext(), phoneInput);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rd:
                // Rapid repeat taps are rejected here, so a double tap sends one account check
                // instead of two.
                if (!ActionThrottle.tryAcquire1s()) {
                    return;
                }
                // Throws ClassCastException if the host does not implement AgreementChecker.
                // Nothing is sent while it returns false.
                if (((AgreementChecker)hostActivity).checkAgreement()) {
                    submitPhone();
                }
                break;
            case R.id.b4b:
                if (!ActionThrottle.tryAcquire1s()) {
                    return;
                }
                DeviceUtils.hideSoftInput(getActivity());
                break;
            // Unlike next and the keyboard button, this tap is not throttled. It requires the host
            // to be a KRMainLoginActivity.
            case R.id.rb:
                ((KRMainLoginActivity)hostActivity).switchPage(KRMainLoginActivity.PageStatues.UserNameLogin);
                break;
            case R.id.acp:
                hostActivity.finish();
                break;
            default:
                break;
        }
    }

    private void submitPhone() {
        // Surrounding spaces are dropped, so " 123 " is checked as "123". An invalid number
        // returns before any loading dialog appears.
        String phone = phoneInput.getText().trim();
        if (phoneChecker.isValidPhone(phone)) {
            showLoading();
            requestVerifyCode(phone);
        }
    }

    private void requestVerifyCode(final String phone) {
        // Each of the three callback paths dismisses the loading dialog, so the user is never left
        // blocked.
        new AccountCheckProtocol(getActivity()).checkAccount(phone, 2, new AccountCheckProtocol.AccountCheckCallback() {
            @Override
            public void onResult(boolean hasRegistered) {
                dismissLoading();
                // Registered numbers request the code with business id 5 and new ones with 1.
                // Neither first attempt carries captcha values.
                if (hasRegistered) {
                    businessId = 5;
                    verifyLoginCode(phone, businessId, null, null);
                } else {
                    businessId = 1;
                    verifyLoginCode(phone, businessId, null, null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                ToastUtils2.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
                ToastUtils2.showToastRes(getActivity(), R.string.wv);
            }
        });
    }

    /**
     * validateKey and validate are null on the first attempt and carry the captcha result on a
     * retry.
     */
    private void verifyLoginCode(final String phone, final int businessId, final String validateKey, final String validate) {
        new SendMobileCodeRequest(getContext()).sendMobileCode(phone, businessId, validateKey, validate, new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int mstatus, int status) {
                // Returns early when the activity is gone or finishing, so no dialog or fragment
                // work touches a dead activity.
                if (isActivityInvalid()) {
                    return;
                }
                // Records the business id this successful request actually used, whether it came
                // from the account check or a captcha retry.
                PhoneInputFragment.this.businessId = businessId;
                dismissLoading();
                // Closes the captcha dialog when the success came from a captcha retry, and does
                // nothing otherwise.
                dismissCaptchaVerifier();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                VerificationCodeFragment codeFragment = new VerificationCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("phone_num", phone);
                bundle.putInt("business_id", PhoneInputFragment.this.businessId);
                codeFragment.setArguments(bundle);
                transaction.replace(R.id.rc, codeFragment);
                // Back-stack entry lets back or the code screen's close button return to phone
                // input.
                transaction.addToBackStack(VerificationCodeFragment.class.getSimpleName());
                // State loss is allowed so a response arriving after state save still navigates
                // instead of throwing.
                transaction.commitAllowingStateLoss();
                ((KRMainLoginActivity)hostActivity).switchPage(KRMainLoginActivity.PageStatues.VerificationCodeInput);
            }

            @Override
            public void onFailure(int error, String errorMessage) {
                if (isActivityInvalid()) {
                    return;
                }
                // For these codes the captcha opens, and the failure toast is still shown over it.
                if (error == 30709 || error == 20021 || error == 20020) {
                    showCaptchaVerifier(phone, businessId);
                }
                dismissLoading();
                ToastUtils2.showToast(getActivity(), "获取验证码失败");
            }

            @Override
            public void onNoNetwork() {
                if (isActivityInvalid()) {
                    return;
                }
                dismissLoading();
                ToastUtils2.showToastRes(getActivity(), R.string.yt);
            }
        });
    }

    private void showCaptchaVerifier(final String phone, final int businessId) {
        captchaPhone = phone;
        captchaBusinessId = businessId;
        if (captchaVerifier == null) {
            // The dialog is created once and reused. Its listener reads the phone and businessId
            // from the latest failure, so each retry sends the current values.
            captchaVerifier = new CaptchaDialog(getActivity(), new CaptchaDialog.OnSubmitListener() {
                @Override
                public void onSubmit(String validateKey, String validate) {
                    // Empty captcha output is ignored, and the dialog stays as it is.
                    if (TextUtils.isEmpty(validateKey) || TextUtils.isEmpty(validate)) {
                        return;
                    }
                    verifyLoginCode(captchaPhone, captchaBusinessId, validateKey, validate);
                    // Loading is shown for the retry, and the verifyLoginCode callbacks dismiss
                    // it.
                    showLoading();
                }
            });
            captchaVerifier.show();
        } else {
            // Guards against calling show on a dialog that is already up.
            if (!captchaVerifier.isShowing()) {
                captchaVerifier.show();
            }
        }
    }

    private void dismissCaptchaVerifier() {
        if (captchaVerifier != null) {
            captchaVerifier.dismiss();
        }
    }

    private boolean isActivityInvalid() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the helper and clears every pending handler message, so nothing runs for a
        // detached fragment.
        if (null != phoneChecker) {
            phoneChecker.stopListening();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showLoading() {
        // Built once on first use and made non-cancelable, so only the request callbacks can close
        // it.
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

    /**
     * Swaps the background drawable together with the enabled flag so the button's look matches
     * whether it responds.
     */
    void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        int drawable = enabled ? R.drawable.ahf : R.drawable.ahe;
        nextButton.setBackground(getResources().getDrawable(drawable));
    }
}
