/*
 * Shows account security settings: the masked bound phone number, whether a password is set, and
 * rows to bind or change the phone, change the password or cancel the account. Two asynchronous
 * queries feed this state. queryBindStatus runs on every resume and fills the phone fields, while
 * queryPasswordStatus runs on create and when retried. Each query has a pending flag that drops
 * overlapping calls. A tap on the phone row that arrives before the bind status is known shows a
 * loading dialog, and onStatusChecked finishes that tap when the bind query returns. Phone events
 * from elsewhere update the shown number directly.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.model.PhoneChangedEvent;
import com.zaltatro.fanxing.core.modul.user.model.PhoneUnboundEvent;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.account.UpdateCheckProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserBindProtocol;

import org.json.JSONObject;

public class SettingAdminAccountActivity extends BaseUIActivity implements View.OnClickListener {
    private TextView phoneNumberText;
    private TextView passwordActionText;
    private TextView emailText;
    private TextView qqText;
    private TextView weixinText;
    private Dialog progressDialog;
    /**
     * Set when queryBindStatus starts and cleared by each of its callbacks that passes the
     * isInvalid check; while it is true, further queries return at once.
     */
    private boolean phoneRequestPending = false;
    /**
     * -1 before any answer, 1 once the server says whether a phone is bound (bound or not), and 0
     * after a request error.
     */
    private int bindStatus = -1;
    private boolean passwordStatusPending = false;
    /**
     * -1 before any answer, 1 once the server value parses as an int, and 0 on error or an
     * unparseable value.
     */
    private int passwordCheckState = -1;
    private boolean isPhoneBound = false;
    private boolean isPasswordSet = false;
    /**
     * The unmasked number, empty until known; it is passed to the update-phone screen.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs);
        setTitle(R.string.ad1);
        setHomeAsUpVisible(true);
        phoneNumberText = (TextView) findView(R.id.b4z);
        passwordActionText = (TextView) findView(R.id.b51);
        findView(R.id.a1z).setOnClickListener(this);
        emailText = (TextView) findView(R.id.b53);
        qqText = (TextView) findView(R.id.b55);
        weixinText = (TextView) findView(R.id.b57);
        bindClick(R.id.b4y, this);
        bindClick(R.id.b50, this);
        bindClick(R.id.b52, this);
        bindClick(R.id.b54, this);
        bindClick(R.id.b56, this);
        refreshAccountInfo();
    }

    /**
     * Runs after every bind query. The dialog is dismissed first in all cases, and the flow
     * continues only if a dialog was actually showing, which only a phone-row tap causes, so a
     * background refresh from onResume never opens a screen. Example: a tap with bindStatus 0
     * shows the dialog; the query returns bound, and with passwordCheckState 1 this opens the
     * update-phone screen.
     */
    private void onStatusChecked() {
        boolean dismissed = dismissLoadingDialog();
        if (bindStatus != 1) {
            return;
        }
        if (dismissed && passwordCheckState == 1) {
            if (isPhoneBound) {
                openUpdatePhone();
            } else {
                openBindPhone(1, "绑定手机", "");
            }
        }
    }

    private void refreshAccountInfo() {
        // Seeds the user type from the login type; a successful password query then overwrites it
        // with 0 if a password is set and 1 if not.
        LoginSession.setUserType(LoginSession.getLoginType());
        queryPasswordStatus();
    }

    public void onEventMainThread(PhoneChangedEvent event) {
        if (event == null) {
            return;
        }
        String number = event.phone;
        phoneNumber = number;
        // Mask the middle four digits of the phone number
        phoneNumberText.setText(number.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        // User type 0 is what queryPasswordStatus stores when a password is set; for any other
        // type, a phone change switches the label to the set state here.
        if (LoginSession.getUserType() != 0) {
            isPasswordSet = true;
            passwordActionText.setText("修改");
        }
    }

    public void onEventMainThread(PhoneUnboundEvent event) {
        if (event == null) {
            return;
        }
        isPhoneBound = false;
        phoneNumberText.setText("设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume refreshes the phone row after returning from the bind or
        // change screens; the pending flag drops this call if a query is still in flight.
        queryBindStatus(LoginSession.getUserId(), LoginSession.getToken());
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The phone row works in stages: an unknown bind status shows the dialog and queries, with
        // onStatusChecked continuing the flow. An unknown password status retries that query, and
        // the user must tap again. Only when both are known does it open a screen.
        if (viewId == R.id.b4y) {
            if (bindStatus != 1) {
                showLoadingDialog("");
                queryBindStatus(LoginSession.getUserId(), LoginSession.getToken());
                return;
            }
            if (passwordCheckState != 1) {
                queryPasswordStatus();
                ToastUtils2.showToast(getActivity(), "");
                return;
            }
            if (isPhoneBound) {
                openUpdatePhone();
            } else {
                openBindPhone(1, "绑定手机", "");
            }
        } else if (viewId == R.id.b50) {
            // A bound phone is required before changing the password.
            if (!isPhoneBound) {
                showToast("请先绑定手机");
                return;
            }
            // If starting RetrievepwdActivity throws, the handler falls back to opening a reset
            // web page through ACTION_VIEW.
            try {
                Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
                intent.putExtra("title", "修改密码");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://h5.example/apps/reset-pwd/dist/#/index"));
                startActivity(intent);
            }
        } else if (viewId == R.id.a1z) {
            PageNavigator.openCancelAccount(getApplication());
        }
    }

    private void handleChangePassword() {
        if (isPhoneBound) {
            openUpdatePassword();
        } else {
            openBindPhone(4, "绑定手机", phoneNumber);
        }
    }

    private void openUpdatePhone() {
        // The extras give SVCommonFragmentActivity the fragment class name and title, along with
        // the unmasked phone number and a source of -1.
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVPreUpdatePhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "更换手机号");
        intent.putExtra("KEY_USER_PHONE", phoneNumber);
        intent.putExtra("KEY_FROM_SOURCE", -1);
        startActivity(intent);
    }

    private void openUpdatePassword() {
        Intent intent = new Intent(getActivity(), SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVUpdatePwdFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", "修改密码");
        intent.putExtra("source", -1);
        startActivity(intent);
    }

    private void openBindPhone(int type, String title, String phone) {
        // The arguments are reordered to title, type, phone for PageNavigator.openBindPhone.
        PageNavigator.openBindPhone(getActivity(), title, type, phone);
    }

    /**
     * Makes two steps when a phone is bound: getBind reports the bind flag, and only when that
     * flag is 1 does getUserInfo fetch the number. The (int) casts keep only the low 32 bits of
     * userId.
     */
    public void queryBindStatus(long userId, String token) {
        if (phoneRequestPending) {
            return;
        }
        phoneRequestPending = true;
        final UserBindProtocol protocol = new UserBindProtocol(getActivity());
        protocol.getBind((int) userId, token, new UserBindProtocol.ProfileCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (isInvalid()) {
                    return;
                }
                // optInt returns 0 when the key is missing, so a missing flag counts as not bound.
                int bindFlag = data.optInt("bindmobile");
                if (bindFlag == 1) {
                    protocol.getUserInfo((int) userId, 1, token, new UserBindProtocol.ProfileCallback() {
                        @Override
                        public void onSuccess(JSONObject userInfo) {
                            if (isInvalid()) {
                                return;
                            }
                            // Every completed path clears the pending flag, records bindStatus and
                            // calls onStatusChecked; if isInvalid returns early, the flag stays
                            // set.
                            phoneRequestPending = false;
                            isPhoneBound = true;
                            bindStatus = 1;
                            // optString returns "" for a missing key, so the row would then show
                            // empty text.
                            String mobile = userInfo.optString("login_mobile");
                            phoneNumber = mobile;
                            phoneNumberText.setText(mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                            onStatusChecked();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (isInvalid()) {
                                return;
                            }
                            phoneRequestPending = false;
                            // A failed lookup sets status 0 but leaves isPhoneBound and
                            // phoneNumber at their previous values.
                            bindStatus = 0;
                            phoneNumberText.setText(getResources().getString(R.string.z4));
                            onStatusChecked();
                        }
                    });
                    return;
                }
                phoneRequestPending = false;
                // "Not bound" is still a known answer, so bindStatus becomes 1 and the phone-row
                // tap can go on to the bind flow.
                bindStatus = 1;
                isPhoneBound = false;
                phoneNumberText.setText(getResources().getString(R.string.vz));
                onStatusChecked();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (isInvalid()) {
                    return;
                }
                phoneRequestPending = false;
                bindStatus = 0;
                phoneNumberText.setText(getResources().getString(R.string.z4));
                onStatusChecked();
            }
        });
    }

    /**
     * Unlike the bind query, this never calls onStatusChecked, so a tap waiting on password status
     * needs another tap after the answer arrives.
     */
    private void queryPasswordStatus() {
        if (passwordStatusPending) {
            return;
        }
        passwordStatusPending = true;
        UpdateCheckProtocol protocol = new UpdateCheckProtocol(getActivity());
        protocol.checkUpdate(LoginSession.getUserId(), LoginSession.getToken(),
                new UpdateCheckProtocol.UpdateCheckCallback() {
            @Override
            public void onSuccess(String value) {
                if (isInvalid()) {
                    return;
                }
                passwordStatusPending = false;
                try {
                    // A parsed value of 1 means a password is set; any other integer means none
                    // is, and non-numeric text falls to the catch block with state 0.
                    int isSet = Integer.parseInt(value);
                    if (isSet == 1) {
                        LoginSession.setUserType(0);
                        isPasswordSet = true;
                        passwordActionText.setText("修改");
                    } else {
                        LoginSession.setUserType(1);
                        isPasswordSet = false;
                        passwordActionText.setText("设置");
                    }
                    passwordCheckState = 1;
                } catch (Exception e) {
                    passwordCheckState = 0;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                passwordStatusPending = false;
                passwordCheckState = 0;
            }
        });
    }

    /**
     * Builds the dialog lazily and returns quietly if DialogUtils.showDefaultDialog gives null. A
     * non-empty message is written into the R.id.ra view when present, and show() is skipped if
     * the dialog is already visible.
     */
    private void showLoadingDialog(String message) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showDefaultDialog(getActivity());
        }
        if (progressDialog == null) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            TextView tv = progressDialog.findViewById(R.id.ra);
            if (tv != null) {
                tv.setText(message);
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns true only when a dialog was on screen and has just been dismissed; onStatusChecked
     * treats that as a sign that a phone-row tap is waiting.
     */
    private boolean dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        }
        return false;
    }
}
