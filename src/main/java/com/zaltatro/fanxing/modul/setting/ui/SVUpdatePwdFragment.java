/*
 * Lets a signed-in user change their password using three input fields and a submit button. The
 * submit button is enabled only while all three fields have text, and each visibility toggle
 * switches masking on its own field. On submit, the input is validated and the new and confirm
 * values are compared. Both passwords are then MD5-hashed and sent through
 * UserHelper.changePassword behind a progress dialog. On success the flow returns to
 * SettingMainActivity and the host activity finishes; on failure the dialog closes and a message
 * is shown.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.utils.ViewUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.validate.StringValidate;
import com.zaltatro.fanxing.core.common.validate.ValidateCall;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.statistics.EventLogger;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideo.common.util.Md5Utils;

public class SVUpdatePwdFragment extends BaseFragment implements View.OnClickListener {
    private FXInputEditText oldPasswordInput;
    private FXInputEditText newPasswordInput;
    private FXInputEditText confirmPasswordInput;
    private CheckBox oldPasswordToggle;
    private CheckBox newPasswordToggle;
    private CheckBox confirmPasswordToggle;
    private Button submitButton;
    /**
     * Created on the first showProgressDialog call and reused after that; it stays null until
     * then, which is why dismissProgressDialog checks for null.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the listeners below are attached, because both listeners read
        // these fields on every event.
        oldPasswordInput = (FXInputEditText) findView(view, R.id.b5b);
        newPasswordInput = (FXInputEditText) findView(view, R.id.b3d);
        confirmPasswordInput = (FXInputEditText) findView(view, R.id.b3h);
        oldPasswordToggle = (CheckBox) findView(view, R.id.b5d);
        newPasswordToggle = (CheckBox) findView(view, R.id.b3f);
        confirmPasswordToggle = (CheckBox) findView(view, R.id.b3j);
        submitButton = (Button) findView(view, R.id.b3k);
        oldPasswordToggle.setOnCheckedChangeListener(checkedChangeListener);
        newPasswordToggle.setOnCheckedChangeListener(checkedChangeListener);
        confirmPasswordToggle.setOnCheckedChangeListener(checkedChangeListener);
        submitButton.setOnClickListener(this);
        oldPasswordInput.setOnTextChanged(onTextChangedListener);
        newPasswordInput.setOnTextChanged(onTextChangedListener);
        confirmPasswordInput.setOnTextChanged(onTextChangedListener);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.b3k) {
            IntPair<Boolean, Integer> validationResult = validateInput();
            if (validationResult.getFirst()) {
                ViewUtils.disableFor(submitButton, 1000L);
                updatePassword();
            } else {
                // On failure the second element is the string resource id of the first check that
                // rejected the input.
                ToastUtils2.showToast(getActivity(), validationResult.getSecond());
            }
        }
    }

    /**
     * Runs the checks in array order and returns at the first one that rejects the input, so the
     * user sees one message at a time. For example, an empty old password yields (false,
     * R.string.n_) even if the new password is also too short. When every check passes it returns
     * (true, 0), and onClick never reads that 0.
     */
    public IntPair<Boolean, Integer> validateInput() {
        String oldPassword = oldPasswordInput.getText();
        String newPassword = newPasswordInput.getText();
        String confirmPassword = confirmPasswordInput.getText();
        // Order matters: the old password is checked first, then the new password for emptiness
        // before its 6–16 length and character rules, then the confirmation.
        ValidateCall[] validations = new ValidateCall[6];
        validations[0] = new ValidateCall<>("isEmpty", R.string.n_, new Object[]{oldPassword});
        validations[1] = new ValidateCall<>("isEmpty", R.string.n9, new Object[]{newPassword});
        validations[2] = new ValidateCall<>(false, "validateLength", R.string.nk, new Object[]{newPassword, 6, 16});
        validations[3] = new ValidateCall<>(false, "lettersAndNumbers", R.string.ni, new Object[]{newPassword});
        validations[4] = new ValidateCall<>("isEmpty", R.string.nj, new Object[]{confirmPassword});
        // The confirm field reuses the new password's R.string.ni message; whether the two fields
        // match is checked later in updatePassword, not here.
        validations[5] = new ValidateCall<>(false, "lettersAndNumbers", R.string.ni, new Object[]{confirmPassword});
        for (ValidateCall validateCall : validations) {
            // A true result from StringValidate.validate means this call rejected the input, and
            // the call's value field carries the message id.
            if (StringValidate.validate(validateCall)) {
                return new IntPair<>(false, (Integer) validateCall.value);
            }
        }
        return new IntPair<>(true, 0);
    }

    private void updatePassword() {
        // Trimmed copies are compared and hashed, so leading or trailing spaces are never part of
        // what is sent.
        String oldPassword = oldPasswordInput.getText().trim();
        String newPassword = newPasswordInput.getText().trim();
        String confirmPassword = confirmPasswordInput.getText().trim();
        // A mismatch stops here with a message, before any dialog or request.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils2.showMessage(getActivity(), R.string.nw);
            return;
        }
        oldPasswordInput.clearFocus();
        newPasswordInput.clearFocus();
        confirmPasswordInput.clearFocus();
        // Only MD5 hashes of the old and new passwords are sent; the confirm value serves only the
        // equality check above.
        String encryptedOldPassword = Md5Utils.encrypt(oldPassword);
        String encryptedNewPassword = Md5Utils.encrypt(newPassword);
        // The dialog is shown before the asynchronous call, and both callbacks dismiss it unless
        // the host is already invalid.
        showProgressDialog();
        UserHelper.changePassword(getContext(), LoginSession.getUserId(), encryptedOldPassword, encryptedNewPassword,
                new UserHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                // The response can arrive after the fragment's host is gone, so this returns
                // before touching the activity or views.
                if (SVUpdatePwdFragment.this.isHostInvalid()) {
                    return;
                }
                EventLogger.onEvent("dk_setting_edit_psw_success");
                SVUpdatePwdFragment.this.dismissProgressDialog();
                ToastUtils2.showMessage(SVUpdatePwdFragment.this.getActivity(), R.string.pa);
                Intent intent = new Intent(SVUpdatePwdFragment.this.getActivity(), SettingMainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP
                intent.setFlags(67108864);
                SVUpdatePwdFragment.this.getActivity().startActivity(intent);
                SVUpdatePwdFragment.this.getActivity().finish();
            }

            @Override
            public void onFailure(String message) {
                if (SVUpdatePwdFragment.this.isHostInvalid()) {
                    return;
                }
                // The literal-first equals is false for null, so a null message falls to the else
                // branch together with an empty one and shows R.string.p_.
                if (!"".equals(message) && message != null) {
                    ToastUtils2.showMessage(SVUpdatePwdFragment.this.getActivity(), message);
                } else {
                    ToastUtils2.showMessage(SVUpdatePwdFragment.this.getActivity(), R.string.p_);
                }
                SVUpdatePwdFragment.this.dismissProgressDialog();
            }
        });
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The first call builds the dialog through DialogUtils.showEmptyDialog; later calls re-show
     * the same instance.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showEmptyDialog(getActivity(), true);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Any change in any field re-evaluates all three fields. For example, old "a", new "" and
     * confirm "b" leaves submit disabled until the new field gets a character.
     */
    FXInputEditText.TextChangedListener onTextChangedListener =
            new FXInputEditText.TextChangedListener() {

                @Override
                public void onTextChanged(String text) {
                    if(oldPasswordInput.getText().length() > 0 && newPasswordInput.getText().length() > 0
                            && confirmPasswordInput.getText().length() > 0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }

                }
            };

    /**
     * 修改密码可见
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows plain text through HideReturnsTransformationMethod; unchecked restores
            // the password mask.
            TransformationMethod transformation;
            if (isChecked) {
                transformation = HideReturnsTransformationMethod.getInstance();
            } else {
                transformation = PasswordTransformationMethod.getInstance();
            }
            // Maps each toggle id to its field: b3j to confirm, b3f to new, b5d to old. Any other
            // id is ignored.
            int id = buttonView.getId();
            if (id != R.id.b3j) {
                if (id != R.id.b3f) {
                    if (id == R.id.b5d) {
                        oldPasswordInput.getEditText().setTransformationMethod(transformation);
                    }

                } else {
                    newPasswordInput.getEditText().setTransformationMethod(transformation);
                }
            } else {
                confirmPasswordInput.getEditText().setTransformationMethod(transformation);
            }
        }
    };


}
