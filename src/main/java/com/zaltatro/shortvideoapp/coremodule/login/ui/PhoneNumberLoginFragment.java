/*
 * Runs a phone-number screen where one SMS code either signs in an existing account or registers a
 * new one. Sending a code first asks the server whether the number is registered, keeps the
 * resulting business type in businessType and requests the SMS. Certain failures open a captcha
 * dialog, which re-sends the request with its result. Submitting routes by businessType either to
 * a login call or to a verify-then-register chain, so a code must be requested before submit does
 * anything. A weakly referenced Handler runs the send button's countdown, and every network
 * callback first checks that the host activity is still alive.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.Space;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.click.ClickGuard;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.LoginInputHelper;
import com.zaltatro.fanxing.core.modul.user.helper.UserAccountHelper;
import com.zaltatro.fanxing.core.protocol.account.CheckRegisteredProtocol;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsUtil;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;
import com.zaltatro.shortvideoapp.coremodule.login.dialog.CaptchaDialog;

import java.lang.ref.WeakReference;

/**
 * 功能：手机号登录fragment
 */
public class PhoneNumberLoginFragment extends BaseFragment implements View.OnClickListener {

  private Space topSpace;
  private FXInputEditText phoneNumberInput;
  private FXInputEditText validCodeInput;
  private Button sendCodeButton;
  private Button loginButton;
  private LoginInputHelper inputValidator;
  /**
   * -1 means no code has been requested yet, and submitVerifyCode ignores submits until the
   * registration check or a successful send sets it to 1 (register) or 5 (login).
   */
  private int businessType = -1;
  /**
   * Created on first use and then reused; it is made non-cancelable so the user cannot dismiss it
   * while a request is pending.
   */
  private Dialog progressDialog;
  private CountdownHandler countdownHandler;
  /**
   * Built on the first captcha request and kept for the fragment's lifetime.
   */
  private CaptchaDialog captchaVerifier;
  /**
   * These two fields are overwritten on each requestCaptchaSms call, because the single listener
   * created with the dialog must read the current values rather than those captured at creation.
   */
  private String captchaPhoneNumber;
  private int captchaBusinessId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here, before any view exists, so the send callbacks and onDetach can use it.
    inputValidator = new LoginInputHelper(getActivity());
    // The handler holds only a weak reference, so queued countdown messages do not keep a
    // destroyed fragment alive.
    countdownHandler = new CountdownHandler(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rn, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initViews(view);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {//界面可见时统计打点
      StatisticsUtil.onEvent("dk_login_phone_show");
    }
  }

  private void initViews(View view) {
    bindClickListener(view, R.id.b4b, PhoneNumberLoginFragment.this);
    phoneNumberInput = (FXInputEditText) findView(view, R.id.b4e);
    validCodeInput = (FXInputEditText) findView(view, R.id.b4g);
    validCodeInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    phoneNumberInput.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    sendCodeButton = (Button) findView(view, R.id.b4h);
    loginButton = (Button) findView(view, R.id.b4i);

    topSpace = (Space) findView(view, R.id.b4c);
    // The 80dp height is converted to pixels, because layout params take pixel values.
    topSpace.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 80.0F);

    bindClickListener(view, R.id.b4i, PhoneNumberLoginFragment.this);
    bindClickListener(view, R.id.b4h, PhoneNumberLoginFragment.this);

    // A code belongs to one number, so editing the phone clears the code field.
    phoneNumberInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
      @Override
      public void onTextChanged(String content) {
        //清空验证码
        validCodeInput.setText("");

        // In both listeners, an empty field disables login, while a non-empty field enables it
        // only if the other field is also non-empty.
        if (content.length() == 0) {
          loginButton.setEnabled(false);
        } else {
          if (validCodeInput.getText().length() > 0) {
            loginButton.setEnabled(true);
          }
        }
      }

    });

    validCodeInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
      @Override
      public void onTextChanged(String content) {
        if (content.length() == 0) {
          loginButton.setEnabled(false);
        } else {
          if (phoneNumberInput.getText().length() > 0) {
            loginButton.setEnabled(true);
          }
        }
      }

    });
    phoneNumberInput.getEditText().setPadding(0, 0, 0, 0);
    validCodeInput.getEditText().setPadding(0, 0, 0, 0);
    //当前界面可见时才获取焦点弹输入法
    if (getUserVisibleHint()) {
      phoneNumberInput.setFocusable(true);
      DisplayUtil.showSoftInput(getContext(), phoneNumberInput);
    }
  }


  @Override
  public void onClick(View v) {
    // Every branch goes through ClickGuard.canClick, which filters rapid repeated taps. The b4b
    // view only hides the keyboard.
    switch (v.getId()) {
      case R.id.b4b:
        if (ClickGuard.canClick()) {
          DisplayUtil.hideSoftInput(getActivity());
        }
        break;
      case R.id.b4i: //login
        if (ClickGuard.canClick()) {
          submitLogin();
        }
        break;
      case R.id.b4h: //send code
        if (ClickGuard.canClick()) {
          sendLoginCode();
        }
        break;
      default:
        break;
    }
  }

  /**
   * 输入是否合法，输入合法则提交.
   */
  private void submitLogin() {
    // Both inputs are trimmed before validation, so surrounding spaces do not count against the
    // phone or code rules.
    String phoneNumber = phoneNumberInput.getText().trim();
    String validateCode = validCodeInput.getText().trim();

    if (inputValidator.checkPhoneNumber(phoneNumber)) {
      if (inputValidator.checkVerifyCode(validateCode)) {
        submitVerifyCode(phoneNumber, validateCode);
      }
    }
  }

  /**
   * 获取验证码.
   */
  private void sendLoginCode() {
    final String phoneNumber = phoneNumberInput.getText().trim();
    if (inputValidator.checkPhoneNumber(phoneNumber)) {
      // This progress dialog stays up until a callback of the registration check dismisses it.
      showProgressDialog();
      //发送验证码前先判断手机是否注册
      checkPhoneRegistered(phoneNumber);
    }
  }

  /**
   * 根据判断手机是否注册的结果，为其发送验证码
   */
  private void checkPhoneRegistered(final String phoneNumber) {

    CheckRegisteredProtocol checkPhoneRegisteredProtocol = new CheckRegisteredProtocol(getActivity());

    // Each of the three callbacks dismisses the progress dialog first. The registration result
    // picks the business type sent with the code: 5 for a registered number, 1 otherwise.
    checkPhoneRegisteredProtocol.check(phoneNumber, 2, new CheckRegisteredProtocol.Callback() {
      @Override
      public void onResult(boolean isreg) {
        dismissProgressDialog();
          if (isreg) {
            //注册过 发验证码登录
            businessType = 5;
            requestSmsCode(phoneNumber, businessType, null, null);
          } else {
            //没注册过 发验证码注册
            businessType = 1;
            requestSmsCode(phoneNumber, businessType, null, null);
          }
      }

      @Override
      public void onError(String message) {
        dismissProgressDialog();
        ToastUtils.showToast(getActivity(), message);
      }

      @Override
      public void onNetworkError() {
        dismissProgressDialog();
        ToastUtils.showToastRes(getActivity(), R.string.wv);
      }
    });

  }

  /**
   * 调用接口发送登录验证码.
   */
  private void requestSmsCode(final String phoneNumber, final int businessId, String captchaStr, String captchaKey) {
    SendMobileCodeProtocol mKugouSendMobileCodeProtocol =
        new SendMobileCodeProtocol(getContext());
    mKugouSendMobileCodeProtocol.sendCode(phoneNumber, businessId, captchaStr, captchaKey, new SendMobileCodeProtocol.SendCallback() {
      @Override
      public void onFail(int errorCode, String message) {
        if (!isActivityUnavailable()) {
          // For these three error codes the captcha dialog is opened, and the dismiss and failure
          // toast below still run.
          if (errorCode == 30709 || errorCode == 20021 || errorCode == 20020) {//请求验证码校验错误
            //发起弹窗验证
            requestCaptchaSms(phoneNumber, businessId);
          }
          dismissProgressDialog();
          ToastUtils.showToast(getActivity(), "获取验证码失败");
        }
      }

      @Override
      public void onNetworkError() {
        if (!isActivityUnavailable()) {
          dismissProgressDialog();
          ToastUtils.showToastRes(getActivity(), R.string.yt);
        }
      }

      @Override
      public void onSuccess(int expire, int costms) {
        if (!isActivityUnavailable()) {
          // Stores the business id that was actually sent, so a captcha retry's id is the one
          // submit uses later.
          businessType = businessId;
          dismissProgressDialog();

          // A successful send clears the captcha result, so the next send has to pass a fresh
          // captcha if the server asks for one.
          resetCaptcha();

          // Starts the countdown, which disables the send button at once.
          countdownHandler.sendEmptyMessage(CountdownHandler.MSG_START_COUNTDOWN);
          if (inputValidator != null) {
            //自动读取短信验证码
            inputValidator.listenSmsCode(countdownHandler, new LoginInputHelper.SmsCallback() {
              @Override
              public void onSmsReceived(String code) {
                if (validCodeInput != null) {
                  validCodeInput.setText(code);
                }
              }
            });
          }
        }
      }
    });
  }

  /**
   * 显示图形验证窗口，获取验证结果后调用发送sms
   */
  private void requestCaptchaSms(final String phoneNumber, final int businessId) {
    // One captcha dialog is reused for the fragment's lifetime. Its listener re-sends for the
    // phone number and business id of the latest call.
    captchaPhoneNumber = phoneNumber;
    captchaBusinessId = businessId;
    // The first call builds the dialog and shows it. Later calls show it only if it is hidden, so
    // repeated failures never stack dialogs.
    if (captchaVerifier == null) {
      captchaVerifier = new CaptchaDialog(getActivity(), new CaptchaDialog.CaptchaListener() {
        @Override
        public void onCaptchaResult(String captchaResult, String captchaResultToken) {
          // An empty result or token gives nothing to send, so the dialog closes without a retry.
          if(TextUtils.isEmpty(captchaResult) || TextUtils.isEmpty(captchaResultToken)){
            return;
          }
          requestSmsCode(captchaPhoneNumber, captchaBusinessId, captchaResult, captchaResultToken);
          // The send callbacks dismiss this dialog on every outcome.
          showProgressDialog();
        }
      });
      captchaVerifier.showCaptcha();
    } else {
      if (!captchaVerifier.isCaptchaShowing()) {
        captchaVerifier.showCaptcha();
      }
    }
  }

  /**
   * 验证码发送成功后，重置二次验证结果
   */
  private void resetCaptcha(){
    if(captchaVerifier != null){
      captchaVerifier.resetCaptcha();
    }
  }

  /**
   * 发送验证信息.
   */
  private void submitVerifyCode(String phoneNumber, String validCode) {

    // With no code requested yet (-1), submit does nothing and shows nothing.
    if (businessType != -1) {
      showProgressDialog();
      //根据业务类型判断提交到哪个接口进行验证
      if (businessType == 1) {
        verifyForRegister(phoneNumber, validCode);
      } else {
        loginWithCode(phoneNumber, validCode);
      }
    }
  }

  /**
   * 登录验证
   */
  private void loginWithCode(final String phoneNumber, final String validCode) {

    UserAccountHelper.loginByCode(getActivity(), phoneNumber, validCode, new UserCallback() {
      @Override
      public void onSuccess(UserInfo account) {
        if (!isActivityUnavailable()) {
          //记下当前上一次登录类型
          PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
          dismissProgressDialog();
          ToastUtils.showToast(getActivity(), "登录成功");
          // Closing the host activity leaves the login flow once login succeeds.
          getActivity().finish();
        }
      }

      @Override
      public void onFail(int status_code, String data, String reserved) {
        if (!isActivityUnavailable()) {
          dismissProgressDialog();
          ToastUtils.showToast(getActivity(), data);
        }
      }

      @Override
      public void onNetworkError() {
        if (!isActivityUnavailable()) {
          dismissProgressDialog();
          ToastUtils.showToastRes(getActivity(), R.string.yt);
        }
      }
    });
  }

  /**
   * 注册验证.
   */
  private void verifyForRegister(final String phoneNumber, final String validCode) {
    SendMobileCodeProtocol mKugouSendMobileCodeProtocol =
        new SendMobileCodeProtocol(getContext());
    // Reads the businessType field at call time rather than taking it as a parameter.
    mKugouSendMobileCodeProtocol.verifyCode(phoneNumber, businessType, validCode,
        new SendMobileCodeProtocol.VerifyCallback() {
          @Override
          public void onSuccess() {
            if (!isActivityUnavailable()) {
              // The progress dialog is left showing through this step, and registerAccount's
              // callbacks dismiss it.
              registerAccount(phoneNumber, validCode);
            }
          }

          @Override
          public void onNetworkError() {
            if (!isActivityUnavailable()) {
              dismissProgressDialog();
              ToastUtils.showToastRes(getActivity(), R.string.yt);
            }
          }

          @Override
          public void onFail(String errorMessage) {
            if (!isActivityUnavailable()) {
              dismissProgressDialog();
              // Uses the server's message when there is one, and a resource string otherwise.
              if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.showToast(getActivity(), errorMessage);
              } else {
                ToastUtils.showToastRes(getActivity(), R.string.yn);
              }
            }
          }
        });
  }


  private void registerAccount(String phoneNumber, String verifyCode) {

    // Only the phone number and the verified code come from the user; the remaining arguments are
    // fixed constants.
    UserAccountHelper.registerByCode(
        getActivity(), phoneNumber, verifyCode, Md5Utils.md5(""), "", -1,
        new UserCallback() {

          @Override
          public void onSuccess(UserInfo account) {
            if (!isActivityUnavailable()) {
              dismissProgressDialog();
              //记下当前上一次登录类型
              PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
              ToastUtils.showToast(getActivity(), "注册成功");
              getActivity().finish();
            }
          }


          @Override
          public void onFail(int status_code, String data, String reserved) {
            if (!isActivityUnavailable()) {
              dismissProgressDialog();
              ToastUtils.showToast(getActivity(), data);
            }
          }

          @Override
          public void onNetworkError() {
            if (!isActivityUnavailable()) {
              dismissProgressDialog();
              ToastUtils.showToastRes(getActivity(), R.string.yt);
            }
          }
        });
  }

  private boolean isActivityUnavailable() {
    // True once the fragment is detached or its activity is finishing, and every async callback
    // checks it so a late response never touches a dead activity.
    return getActivity() == null || getActivity().isFinishing();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    //取消短信粘贴
    if (inputValidator != null) {
      // Stops SMS listening, so a code arriving later is not written into a detached view.
      inputValidator.stopSmsListener();
    }
    if (countdownHandler != null) {
      // A null token removes every pending message, which stops the countdown chain.
      countdownHandler.removeCallbacksAndMessages(null);
    }
  }


  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = DialogUtil.createLoadingDialog(getActivity());
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setCancelable(false);
    }

    // Shows only when hidden, so calling this twice in a row is harmless.
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void dismissProgressDialog() {
    if (progressDialog != null) {
      // Dismisses whenever the dialog exists, whether or not it is showing.
      progressDialog.dismiss();
    }
  }


  /**
   * A static nested class holding a WeakReference, so delayed messages do not keep the fragment
   * alive. The MSG_START_COUNTDOWN, MSG_COUNTING_DOWN and MSG_END_COUNTDOWN messages drive the
   * button, and what -1 only refreshes its label.
   */
  private static class CountdownHandler extends Handler {
    WeakReference<PhoneNumberLoginFragment> fragmentRef;
    //开始倒计时的消息
    private static final int MSG_START_COUNTDOWN = 0x01;
    //倒计时中的消息
    private static final int MSG_COUNTING_DOWN = 0x02;
    //倒计时结束的消息
    private static final int MSG_END_COUNTDOWN = 0X00;
    /**
     * Seconds left, set back to 30 whenever the countdown ends.
     */
    private int countdownSeconds = 30;

    public CountdownHandler(PhoneNumberLoginFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      PhoneNumberLoginFragment mFragment = fragmentRef.get();

      // Messages arriving after the fragment is collected or its activity is gone are dropped.
      if (mFragment == null
          || mFragment.getActivity() == null
          || mFragment.getActivity().isFinishing()) {
        return;
      }

      switch (msg.what) {
        case MSG_START_COUNTDOWN:
          mFragment.sendCodeButton.setEnabled(false);
          // Pending ticks are cleared before a new chain starts, so a restart during a countdown
          // never runs two chains at double speed.
          removeMessages(MSG_COUNTING_DOWN);
          sendEmptyMessage(MSG_COUNTING_DOWN);
          break;
        case MSG_COUNTING_DOWN:

          // Trace: the first tick runs at once and moves 30 to 29, showing "29s", and ticks repeat
          // each second. At 1 the count drops to 0, and the "0s" label is queued before the end
          // message, which replaces it at once with the default text.
          countdownSeconds--;
          // The -1 message redraws the label with the decremented count.
          sendEmptyMessage(-1);
          if (countdownSeconds <= 0) {
            sendEmptyMessage(MSG_END_COUNTDOWN);
          } else {
            removeMessages(MSG_COUNTING_DOWN);
            sendEmptyMessageDelayed(MSG_COUNTING_DOWN, 1000L);
          }
          break;
        case MSG_END_COUNTDOWN:
          mFragment.sendCodeButton.setEnabled(true);
          // Resetting here lets the next send start a full 30-second countdown.
          countdownSeconds = 30;
          mFragment.sendCodeButton.setText(
              mFragment.getResources().getString(R.string.a59));
          break;
        case -1: // 在倒计时中
          // The label is a resource prefix followed by the remaining seconds and "s", for example
          // prefix + "12s".
          String totalTips =
              mFragment.getResources().getString(R.string.a5a) + countdownSeconds + "s";
          mFragment.sendCodeButton.setText(totalTips);
          break;
        default:
          break;
      }
    }
  }
}
