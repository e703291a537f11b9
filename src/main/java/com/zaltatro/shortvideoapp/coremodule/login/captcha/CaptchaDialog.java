/*
 * Image captcha dialog. getDialog builds the view once and reuses it. show resets the input and
 * loads a new image. Tapping the image loads another, cancel dismisses, and OK hands the trimmed
 * code and the current captcha's key to the listener. The requesting flag allows only one captcha
 * request at a time.
 */
package com.zaltatro.shortvideoapp.coremodule.login.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.protocol.user.CaptchaRequest;

/**
 * Image captcha asked for before an SMS code is sent again: shows the captcha image (tap to load
 * another), and on OK hands the typed code and the captcha's key to the listener.
 */
public class CaptchaDialog {

    public interface OnSubmitListener {
        void onSubmit(String verifyCode, String verifyKey);
    }

    private final Activity activity;
    private final OnSubmitListener listener;
    /**
     * Built lazily in getDialog. isShowing and dismiss both work before it exists.
     */
    private Dialog dialog;
    private EditText codeInput;
    private ImageView codeImage;
    private CaptchaRequest captchaRequest;
    private ImgVerifyCode imgVerifyCode;
    /**
     * Set while a captcha request is out. Every callback clears it, so after success or failure a
     * tap can ask again.
     */
    private boolean requesting;

    public CaptchaDialog(Activity activity, OnSubmitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Dialog getDialog() {
        // The view, listeners and dialog are created only once, so later shows keep the same
        // widgets.
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.kx, null);
            codeInput = (EditText) view.findViewById(R.id.afe);
            codeImage = (ImageView) view.findViewById(R.id.afd);
            codeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCaptcha();
                }
            });
            view.findViewById(R.id.aff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.afg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty code after trimming, a toast asks for input and the listener
                    // is not called.
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils2.showToast(activity, "请输入验证码");
                        return;
                    }
                    if (listener != null) {
                        // Without a loaded captcha the key goes out empty. OK never dismisses the
                        // dialog itself.
                        listener.onSubmit(code, imgVerifyCode != null ? imgVerifyCode.mVerifyKey : "");
                    }
                }
            });
            dialog = new Dialog(activity, R.style.d0);
            dialog.setContentView(view);
            dialog.setCancelable(true);
        }
        return dialog;
    }

    public void show() {
        // A finishing activity cannot show the dialog, so nothing happens.
        if (activity.isFinishing()) {
            return;
        }
        getDialog().show();
        // Each show starts with an empty input and a fresh image.
        codeInput.setText("");
        requestCaptcha();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private void requestCaptcha() {
        // A tap during a running request is ignored rather than starting a second request.
        if (requesting) {
            return;
        }
        if (captchaRequest == null) {
            captchaRequest = new CaptchaRequest();
        }
        requesting = true;
        captchaRequest.request("SmsCheckCode", 0, new CaptchaRequest.CaptchaCallback() {
            @Override
            public void onSuccess(ImgVerifyCode verifyCode) {
                requesting = false;
                // The key is kept even when no image arrived, so a later submit still carries it.
                imgVerifyCode = verifyCode;
                if (!activity.isFinishing() && verifyCode != null && verifyCode.mVerifyCode != null) {
                    codeImage.setImageBitmap(verifyCode.mVerifyCode);
                }
            }

            @Override
            public void onFail(int verifyType) {
                requesting = false;
                if (!activity.isFinishing()) {
                    // On failure a fallback image replaces the old captcha.
                    codeImage.setImageResource(R.drawable.a7a);
                }
            }

            @Override
            public void onNetworkError() {
                requesting = false;
                if (!activity.isFinishing()) {
                    ToastUtils2.showToast(activity, "请检查你的网络");
                }
            }
        });
    }
}
