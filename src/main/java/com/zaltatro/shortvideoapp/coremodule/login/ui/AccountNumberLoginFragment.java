/*
 * Runs a username-and-password login screen that can prefill remembered accounts, send a login
 * request, and recover from server errors with captchas, a password-error prompt or a
 * phone-binding screen. onViewCreated wires the input listeners and the recent-account dropdown,
 * then fillLastAccount prefills the first stored account. A login click goes through validateInput
 * and doLogin to requestLogin. Its callbacks either finish the hosting activity or branch on the
 * error code into requestVerifyCode, showVerifyCodeDialog, showPasswordErrorDialog or
 * startBindPhone. Captcha and bind results come back through onActivityResult, which can call
 * doLogin again. The loggingIn and codeRequesting flags keep at most one login and one captcha
 * request running.
 */
package com.zaltatro.shortvideoapp.coremodule.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.widget.Space;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtil;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.adapter.RecentUserAdapter;
import com.zaltatro.fanxing.core.modul.user.account.RecentUserStore;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.modul.user.entity.ImgVerifyCode;
import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.fanxing.core.modul.user.ui.RetrievepwdActivity;
import com.zaltatro.fanxing.core.protocol.user.BindStatusRequest;
import com.zaltatro.fanxing.core.protocol.user.CaptchaRequest;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SVBindPhoneFragment;
import com.zaltatro.fanxing.modul.setting.ui.SVCommonFragmentActivity;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;
import com.zaltatro.fanxing.modul.verifycode.ui.KgVerifyPopupActivity;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.utils.DisplayUtil;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles the page buttons and also the captcha
 * dialog's refresh, cancel and confirm views, which showVerifyCodeDialog binds to this fragment.
 */
public class AccountNumberLoginFragment extends BaseFragment implements View.OnClickListener {
    private FXInputEditText accountInput;
    private EditText passwordInput;
    private ImageView clearPasswordIcon;
    private CheckBox showPasswordCheck;
    private Button loginButton;
    private Space mSeizeSpace;

    private ListView recentUserList;
    private View recentListLayout;
    private RecentUserAdapter recentUserAdapter;
    /**
     * Loaded from RecentUserStore by hasRecentUsers, fillLastAccount or toggleRecentUsers; null
     * means the store returned no list.
     */
    private List<RecentUserInfo> recentUsers;
    /**
     * Last captcha returned by requestVerifyCode. doLogin reads its key and, when no code was
     * typed, its ticket; resetVerifyCode sets it back to null.
     */
    private ImgVerifyCode imgVerifyCode;
    private Dialog loadingDialog;
    // 忘记密码弹窗
    private Dialog forgetPwdDialog;

    /**
     * The captcha dialog and its two views are created together on the first showVerifyCodeDialog
     * call and stay null before that, which is why several handlers null-check verifyCodeInput.
     */
    private Dialog verifyCodeDialog;
    private ImageView verifyCodeImage;
    private EditText verifyCodeInput;
    private CaptchaRequest captchaRequest;
    /**
     * Request codes matched in onActivityResult: RESULT_OK from the bind-phone screen finishes the
     * activity, and RESULT_OK from the verify popup retries login.
     */
    private final int bindPhoneRequestCode = 100;
    // 验证码请求
    private final int verifyRequestCode = 101;

    /**
     * Hash of the remembered account's password; doLogin sends it unchanged when the password
     * field holds its 16-character prefix.
     */
    private String savedMd5Password = "";
    private boolean hasSavedPassword = false;
    /**
     * loggingIn blocks onClick and repeated doLogin calls between sending a login and its
     * callback; codeRequesting does the same for captcha requests.
     */
    private boolean loggingIn = false;
    private boolean codeRequesting = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.q_, container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: it binds the views fillLastAccount writes to, and through
        // initRecentUserList it already loads recentUsers, so fillLastAccount does not reload
        // them.
        initViews(view);
        fillLastAccount();
    }

    /**
     * 初始化视图
     */
    private void initViews(View parentView) {
        bindClick(parentView, R.id.b0u, this);
        accountInput = (FXInputEditText) findView(parentView, R.id.b0x);
        passwordInput = (EditText) findView(parentView, R.id.b12);
        clearPasswordIcon = (ImageView) findView(parentView, R.id.b13);
        showPasswordCheck = (CheckBox) findView(parentView, R.id.b14);
        loginButton = (Button) findView(parentView, R.id.b18);
        // 顶部占位Space
        mSeizeSpace = (Space) findView(parentView, R.id.b0v);
        // 80 dp converted to pixels by DisplayUtil.dip2px and written straight into the top
        // Space's existing layout params.
        int topPadding = DisplayUtil.dip2px(getContext(), 80.0F);
        mSeizeSpace.getLayoutParams().height = topPadding;

        // Focusing the account field shows its clear icon only when it has text, and closes the
        // recent-account dropdown.
        accountInput.setOnFocusChangedListener(new FXInputEditText.FocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    String numberStr = accountInput.getText();
                    if (!TextUtils.isEmpty(numberStr)) {
                        accountInput.setShowClearIcon(true);
                    }
                    hideRecentUsers();
                }
            }
        });
        // Caps the password at 64 characters through the filters FXInputEditText builds.
        passwordInput.setFilters(FXInputEditText.createLengthFilters(false, 64));
        // Clearing the account also clears the password, so a password left behind is not paired
        // with a new account.
        accountInput.setClearIconOnClickedListenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        });

        // Any edit to the account empties the password field, so a saved-hash placeholder does not
        // stay next to a different username. The login button is enabled only when both fields
        // have text.
        accountInput.setOnTextChanged(new FXInputEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                passwordInput.setText("");
                if (text.length() == 0) {
                    loginButton.setEnabled(false);
                } else if (passwordInput.getText().length() > 0) {
                    loginButton.setEnabled(true);
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideRecentUsers();
                    String password = passwordInput.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password shows the reveal checkbox again. This is the only place it
                // comes back after fillLastAccount or a dropdown pick hides it, so a shown hash
                // prefix can't be switched to plain text.
                if (s.length() == 0) {
                    clearPasswordIcon.setVisibility(View.GONE);
                    showPasswordCheck.setVisibility(View.VISIBLE);
                    loginButton.setEnabled(false);
                } else {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(accountInput.getText())) {
                        loginButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked keeps the masked password type and checked shows plain text; the
                // cursor is then put back at the end of the text.
                passwordInput
                        .setInputType(!isChecked
                                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                : InputType.TYPE_CLASS_TEXT);
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        accountInput.getEditText().setPadding(0, 0, 0, 0);
        bindClick(parentView, R.id.b19, this);
        bindClick(parentView, R.id.b18, this);
        initRecentUserList(parentView);
    }

    /**
     * Prefills entry 0 from RecentUserStore. A stored hash longer than 16 characters shows only
     * its first 16 as a placeholder; for example, a 32-character hash fills the field with
     * characters 0 to 15. A shorter or empty hash leaves the field blank, though savedMd5Password
     * still takes it.
     */
    private void fillLastAccount() {
        if (recentUsers == null) {
            recentUsers = RecentUserStore.loadRecentUsers();
        }
        if (recentUsers != null) {
            RecentUserInfo lastUser = recentUsers.get(0);
            // The account is written before the password: if setText reports to the account's text
            // listener, that listener empties the password field, which would wipe a placeholder
            // written first.
            accountInput.setText(lastUser.getUsername());
            // 用md5的前16位作为已保存密码的占位显示
            if (!TextUtils.isEmpty(lastUser.getMd5Password()) && lastUser.getMd5Password().length() > 16) {
                passwordInput.setText(lastUser.getMd5Password().substring(0, 16));
            } else {
                passwordInput.setText("");
            }
            savedMd5Password = lastUser.getMd5Password();
            hasSavedPassword = true;
            clearPasswordIcon.setVisibility(View.GONE);
            // The reveal checkbox stays hidden until the password field is emptied; see the
            // password text watcher.
            showPasswordCheck.setVisibility(View.GONE);
        } else {
            hasSavedPassword = false;
        }
    }

    /**
     * The arrow icon that opens the dropdown is shown only when the store returns a list; the
     * dropdown itself starts hidden.
     */
    private void initRecentUserList(View parentView) {
        recentListLayout = findView(parentView, R.id.b0z);
        recentListLayout.setVisibility(View.GONE);
        recentUserList = (ListView) findView(parentView, R.id.b10);
        if (hasRecentUsers()) {
            accountInput.setShowArrowIcon(true);
            accountInput.getArrowIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DisplayUtil.hideSoftInput(getActivity());
                    toggleRecentUsers();
                }
            });
        } else {
            accountInput.setShowArrowIcon(false);
        }
    }

    /**
     * Reloads recentUsers from the store on every call as a side effect, then reports whether it
     * was non-null.
     */
    private boolean hasRecentUsers() {
        recentUsers = RecentUserStore.loadRecentUsers();
        return recentUsers != null;
    }

    /**
     * Closing the list here also flips the arrow icon, matching the flip toggleRecentUsers does,
     * so the arrow keeps in step with the list.
     */
    private void hideRecentUsers() {
        if (recentListLayout != null && recentListLayout.getVisibility() == View.VISIBLE) {
            recentListLayout.setVisibility(View.GONE);
            accountInput.toggleArrowIcon();
        }
    }

    /**
     * Ignores every click while a login is running, then lets a click through only when
     * ActionThrottle.tryAcquire1s() returns true. The afd, aff and afg ids belong to the captcha
     * dialog and only reach here after showVerifyCodeDialog binds them.
     */
    @Override
    public void onClick(View v) {
        if (loggingIn) {
            return;
        }
        if (ActionThrottle.tryAcquire1s()) {
            switch (v.getId()) {
                case R.id.b0u: // 收起键盘
                    DisplayUtil.hideSoftInput(getActivity());
                    break;
                case R.id.b19: // 忘记密码
                    // If RetrievepwdActivity can't be started, the exception is caught and the
                    // reset page is opened in a browser through ACTION_VIEW instead.
                    try {
                        Intent intent = new Intent(getActivity(), RetrievepwdActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://account.example/apps/reset-pwd/dist/#/index"));
                        startActivity(intent);
                    }
                    break;
                case R.id.b18: // 登录
                    login();
                    break;
                case R.id.afd: //刷新验证码
                    requestVerifyCode(0);
                    break;
                case R.id.aff: // 取消
                    resetVerifyCode();
                    break;
                case R.id.afg: // 确定
                    // An empty captcha shows a prompt; otherwise login is retried. doLogin already
                    // shows the loading dialog, and the second showLoadingDialog call does nothing
                    // because it checks isShowing.
                    if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                        ToastUtils.showToast(getActivity(), getString(R.string.ab2));
                    } else {
                        doLogin();
                        showLoadingDialog();
                    }
                    break;
            }
        }
    }

    /**
     * 展示/隐藏最近登录用户列表
     */
    private void toggleRecentUsers() {
        // The first opening builds the adapter and its delete and item-click listeners; later
        // openings only hand the current list to setData. The list takes focus when shown.
        if (recentListLayout.getVisibility() != View.VISIBLE) {
            if (recentUsers == null) {
                recentUsers = RecentUserStore.loadRecentUsers();
            }
            if (recentUserAdapter == null) {
                recentUserAdapter = new RecentUserAdapter(getContext(), recentUsers);
                recentUserAdapter.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActionThrottle.tryAcquire1s()) {
                            return;
                        }
                        // The delete view carries its RecentUserInfo as its tag. The entry is
                        // removed from both the store and the adapter, and the fields are cleared
                        // if it was the account being shown.
                        RecentUserInfo user = (RecentUserInfo) v.getTag();
                        RecentUserStore.removeRecentUser(user.getUsername());
                        if (user.getUsername().equals(accountInput.getText())) {
                            accountInput.setText("");
                            passwordInput.setText("");
                            if (verifyCodeInput != null) {
                                verifyCodeInput.setText("");
                            }
                        }
                        recentUserAdapter.remove(user);
                        // Deleting the last entry hides the dropdown and its arrow and empties all
                        // inputs; otherwise the list is redrawn and its height recomputed for the
                        // smaller count.
                        if (recentUserAdapter.getCount() == 0) {
                            recentListLayout.setVisibility(View.GONE);
                            accountInput.setShowArrowIcon(false);
                            passwordInput.setText("");
                            accountInput.setText("");
                            if (verifyCodeInput != null) {
                                verifyCodeInput.setText("");
                            }
                        } else {
                            recentUserAdapter.notifyDataSetChanged();
                            updateRecentListHeight();
                        }
                        ToastUtils.showToast(getContext(), "删除成功");
                    }
                });
                recentUserList.setAdapter(recentUserAdapter);
                recentUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (!ActionThrottle.tryAcquire1s()) {
                            return;
                        }
                        if (recentUserAdapter != null) {
                            RecentUserInfo user = recentUserAdapter.getItem(position);
                            // Picking an entry repeats fillLastAccount's prefill, except that a
                            // hash of 16 characters or fewer leaves the current password text as
                            // it is. It then forces the masked type and hides the password clear,
                            // reveal and account clear icons.
                            accountInput.setText(user.getUsername());
                            if (!TextUtils.isEmpty(user.getMd5Password()) && user.getMd5Password().length() > 16) {
                                passwordInput.setText(user.getMd5Password().substring(0, 16));
                            }
                            savedMd5Password = user.getMd5Password();
                            recentListLayout.setVisibility(View.GONE);
                            hasSavedPassword = true;
                            accountInput.toggleArrowIcon();
                            clearPasswordIcon.setVisibility(View.GONE);
                            passwordInput.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            showPasswordCheck.setVisibility(View.GONE);
                            accountInput.setShowClearIcon(false);
                        }
                    }
                });
            } else {
                recentUserAdapter.setData(recentUsers);
            }
            updateRecentListHeight();
            recentListLayout.setVisibility(View.VISIBLE);
            recentListLayout.requestFocus();
        } else {
            recentListLayout.setVisibility(View.GONE);
        }
        accountInput.toggleArrowIcon();
    }

    /**
     * Sizes the dropdown to at most two rows of R.dimen.dh each: with five users and a 48 px row,
     * the height is 2 × 48 = 96 px. A count of zero gives height 0.
     */
    private void updateRecentListHeight() {
        ViewGroup.LayoutParams layoutParams = recentListLayout.getLayoutParams();
        int itemCount = recentUserAdapter.getCount();
        if (recentUserAdapter != null && itemCount > 0) {
            float itemHeight = getResources().getDimension(R.dimen.dh);
            if (itemCount > 2) {
                itemCount = 2;
            }
            layoutParams.height = (int) (itemCount * itemHeight);
        } else {
            layoutParams.height = 0;
        }
        recentListLayout.setLayoutParams(layoutParams);
    }

    /**
     * Only this user-facing path validates the fields; doLogin is also called from the captcha
     * confirm button and from onActivityResult without this check.
     */
    private void login() {
        IntPair<Boolean, Integer> result = validateInput();
        if (result.first()) {
            doLogin();
            DisplayUtil.hideSoftInput(getActivity());
        } else {
            ToastUtils.showToastRes(getContext(), result.second());
        }
    }

    /**
     * Returns whether both fields have text and, if not, the string resource for the first empty
     * one, checking the account first; the id stays 0 when the input is valid.
     */
    private IntPair<Boolean, Integer> validateInput() {
        boolean valid = true;
        int promptId = 0;
        if (TextUtils.isEmpty(accountInput.getText())) {
            valid = false;
            promptId = R.string.no;
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            valid = false;
            promptId = R.string.nl;
        }
        return new IntPair<>(valid, promptId);
    }

    /**
     * Example: the field shows the first 16 characters of a saved hash, so the typed text is a
     * prefix of savedMd5Password with length 16, and the saved hash is sent unchanged. Any other
     * text is hashed with Md5Utils.md5. Username and password are trimmed first.
     */
    private void doLogin() {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        final String username = accountInput.getText().trim();
        String password = passwordInput.getText().toString().trim();
        String finalPassword;
        if (savedMd5Password.startsWith(password) && password.length() == 16) {
            finalPassword = savedMd5Password;
        } else {
            finalPassword = Md5Utils.md5(password);
        }
        final String pwdMd5 = finalPassword;
        showLoadingDialog();
        // A typed captcha wins. If none was typed, the ticket stored by onActivityResult from the
        // verify popup is sent instead. With no captcha held, key and code are both empty strings.
        String code = "";
        if (verifyCodeInput != null) {
            code = verifyCodeInput.getText().toString();
        }
        String key = imgVerifyCode == null ? "" : imgVerifyCode.mVerifyKey;
        if (TextUtils.isEmpty(code) && imgVerifyCode != null) {
            code = imgVerifyCode.getTicket();
        }
        requestLogin(username, pwdMd5, code, key);
    }

    /**
     * 请求登陆
     * 账号密码
     */
    private void requestLogin(final String username, final String pwdMd5, final String code, final String key) {
        // Every callback returns at once if the activity is gone, before touching views or flags.
        UserHelper.loginByAccount(getContext(), username, pwdMd5, code, key, new UserCallback() {
            @Override
            public void onSuccess(UserInfo state) {
                if (isActivityGone()) {
                    return;
                }
                // On success the login way is recorded, loggingIn is released, and the account and
                // hash are saved so a later visit can prefill them.
                PrefsUtils.put(getActivity(), "LAST_LOGIN_WAY_KEY",
                        "LAST_ACCOUNT_LOGIN_VALUE");
                loggingIn = false;
                RecentUserStore.saveRecentUser(username, pwdMd5);
                // The bind-phone check runs only when a captcha or ticket was sent. A negative
                // value from getBindPhoneStatus defers to queryBindStatus, which finishes the
                // activity itself, hence the early return; a value of 0 opens the bind screen
                // before finishing.
                if (!TextUtils.isEmpty(code)) {
                    int bindStatus = LoginManager.getBindPhoneStatus();
                    if (bindStatus < 0) {
                        queryBindStatus();
                        return;
                    } else if (bindStatus == 0) {
                        PageNavigator.openBindPhone(getActivity(), "绑定手机", 7, "");

                    }

                }
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String extraParam) {
                if (isActivityGone()) {
                    return;
                }
                loggingIn = false;
                // Fallback text for a blank errorMsg; only the final branch shows it.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.i6);
                }
                // 密码错误
                if (errorCode == 34182) {
                    showPasswordErrorDialog();
                    resetVerifyCode();
                } else if (errorCode == 20021 || errorCode == 20020) {
                    requestVerifyCode(0);
                    if (verifyCodeInput != null) {
                        verifyCodeInput.setText("");
                    }
                    // 验证码
                } else if (errorCode == 30701 || errorCode == 30709) {
                    showVerifyCodeDialog();
                } else if (errorCode == 30791) {
                    requestVerifyCode(3);
                } else if (errorCode == 30798) {
                    // 绑定手机
                    startBindPhone(getActivity(), "绑定手机", 8, username, pwdMd5);
                } else {
                    ToastUtils.showToast(getActivity(), errorMsg);
                    resetVerifyCode();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onCancel() {
                if (isActivityGone()) {
                    return;
                }
                loggingIn = false;
                ToastUtils.showToast(getActivity(), getString(R.string.wv));
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Starts SVCommonFragmentActivity, passing the SVBindPhoneFragment class name to host plus
     * title, source, account and hash as extras. A RESULT_OK under bindPhoneRequestCode finishes
     * this screen in onActivityResult.
     */
    private void startBindPhone(FragmentActivity activity, String from, int source,
            String account, String pwdMd5) {
        Intent intent = new Intent(activity, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", SVBindPhoneFragment.class.getName());
        intent.putExtra("KEY_EXTRA_TITLE", from);
        intent.putExtra("KEY_FROM_SOURCE", source);
        intent.putExtra("KEY_USER_ACCOUNT", account);
        intent.putExtra("KEY_USER_PWDMD", pwdMd5);
        startActivityForResult(intent, bindPhoneRequestCode);
    }

    /**
     * Asks the server, with the current account id and token, whether a mobile is bound. It stores
     * 1 or 0 in LoginManager and opens the bind screen on 0. It finishes the activity on both
     * success and failure, so a failed check does not keep the user on this screen.
     */
    private void queryBindStatus() {
        new BindStatusRequest(getContext()).request(LoginManager.getAccountId(),
                LoginManager.getAccountToken(), new BindStatusRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        if (isActivityGone()) {
                            return;
                        }
                        dismissLoadingDialog();
                        if (1 == data.optInt("bindmobile")) {
                            LoginManager.setBindPhoneStatus(1);
                        } else {
                            LoginManager.setBindPhoneStatus(0);
                            PageNavigator.openBindPhone(getActivity(), "绑定手机", 7, "");

                        }
                        getActivity().finish();

                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        if (isActivityGone()) {
                            return;
                        }
                        dismissLoadingDialog();
                        getActivity().finish();
                    }
                });
    }

    /**
     * Created once and reused. It can't be dismissed by touch or back, so it stays until a login
     * callback, onDestroyView or onDestroy dismisses it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtil.createLoadingDialog(getActivity(),
                    "登录中...", false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    /**
     * A preference read with default true makes the first password error show a plain confirm
     * dialog, after which the flag is stored as false. Every later error shows the forgot-password
     * choice dialog, built once and reshown after that. android.R.id.button1 is the positive
     * button, recoloured with R.color.ar.
     */
    private void showPasswordErrorDialog() {
        boolean isFirstError = (Boolean) PrefsUtils.get(getContext(),
                "key_is_first_pass_error", true);
        if (isFirstError) {
            final Dialog dialog = DialogUtil.showConfirmDialog(getActivity(), null,
                    "密码错误,请重新输入", "确定", new DialogUtil.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog) {
                            dialog.dismiss();
                            if (passwordInput != null) {
                                passwordInput.setText("");
                                // The 100 ms delay lets the dialog close before the field takes
                                // focus and the keyboard opens.
                                passwordInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        passwordInput.requestFocus();
                                        DisplayUtil.showSoftInput(getActivity(), passwordInput);
                                    }
                                }, 100);
                            }
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog) {

                        }
                    });
            Button button = (Button) dialog.findViewById(android.R.id.button1);
            button.setTextColor(getResources().getColor(R.color.ar));
            PrefsUtils.put(getContext(), "key_is_first_pass_error", false);
        } else {
            if (forgetPwdDialog == null) {
                forgetPwdDialog = DialogUtil.showChoiceDialog(getActivity(), null,
                        "密码错误,是否忘记密码？", "忘记密码", "取消", new DialogUtil.ButtonClickListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                dialog.dismiss();
                                try {
                                    startActivity(new Intent(getActivity(), RetrievepwdActivity.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://account.example/apps/reset-pwd/dist/#/index"));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                                if (passwordInput != null) {
                                    passwordInput.setText("");
                                    passwordInput.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            passwordInput.requestFocus();
                                            DisplayUtil.showSoftInput(getActivity(), passwordInput);
                                        }
                                    }, 100);
                                }
                            }
                        });
                Button button = (Button) forgetPwdDialog.findViewById(android.R.id.button1);
                button.setTextColor(getResources().getColor(R.color.ar));
            } else {
                forgetPwdDialog.show();
            }
        }
    }

    /**
     * On first use, inflates the captcha layout, binds cancel and confirm to onClick, and makes
     * the image a refresh button through its afd id; later calls just reshow the dialog. Each call
     * clears the input, fetches a fresh type 0 captcha and opens the keyboard after 100 ms.
     */
    private void showVerifyCodeDialog() {
        if (verifyCodeDialog == null) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.kx, null);

            verifyCodeImage = (ImageView) dialogView.findViewById(R.id.afd);
            verifyCodeInput = (EditText) dialogView.findViewById(R.id.afe);
            bindClick(dialogView, R.id.aff, this);
            bindClick(dialogView, R.id.afg, this);
            verifyCodeImage.setOnClickListener(this);

            verifyCodeDialog = DialogUtil.showViewDialog(getActivity(), dialogView, null, null, null);
            // Hides the aco view inside the dialog that DialogUtil.showViewDialog builds around
            // the inflated layout.
            verifyCodeDialog.findViewById(R.id.aco).setVisibility(View.GONE);

        } else {
            verifyCodeDialog.show();
        }
        verifyCodeInput.setText("");
        requestVerifyCode(0);
        verifyCodeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtil.showSoftInput(getActivity(), verifyCodeInput);
            }
        }, 100);

    }

    private void resetVerifyCode() {
        if (verifyCodeDialog != null && verifyCodeDialog.isShowing()) {
            verifyCodeDialog.dismiss();
        }
        if (verifyCodeInput != null) {
            verifyCodeInput.setText("");
        }
        // Dropping the held captcha makes the next doLogin send an empty key and code.
        imgVerifyCode = null;
        DisplayUtil.hideSoftInput(getActivity());
    }

    /**
     * The CaptchaRequest is made once and reused. codeRequesting is cleared in every callback
     * before the activity check, so a callback arriving after the screen closes does not leave
     * later requests blocked. A response with a URL opens KgVerifyPopupActivity for a result; one
     * with a bitmap shows it in the dialog image if the dialog exists.
     */
    private void requestVerifyCode(int type) {
        if (captchaRequest == null) {
            captchaRequest = new CaptchaRequest();
        }
        if (codeRequesting) {
            return;
        }
        codeRequesting = true;
        captchaRequest.request("LoginCheckCode", type, new CaptchaRequest.CaptchaCallback() {
            @Override
            public void onSuccess(ImgVerifyCode imgVerifyCode) {
                codeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                AccountNumberLoginFragment.this.imgVerifyCode = imgVerifyCode;
                if (!TextUtils.isEmpty(imgVerifyCode.mUrl)) {
                    Intent intent = new Intent(getActivity(), KgVerifyPopupActivity.class);
                    intent.putExtra("jsurl", imgVerifyCode.mUrl);
                    startActivityForResult(intent, verifyRequestCode);
                } else if (imgVerifyCode.mVerifyCode != null && verifyCodeImage != null) {
                    verifyCodeImage.setImageBitmap(imgVerifyCode.mVerifyCode);
                    verifyCodeInput.setText("");
                }
            }

            @Override
            public void onFail(int verifyType) {
                codeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                // Only a failed type 0 request swaps in the fallback image; other types change
                // nothing on screen.
                if (verifyType == 0) {
                    if (verifyCodeImage != null) {
                        verifyCodeImage.setImageResource(R.drawable.a7a);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                codeRequesting = false;
                if (isActivityGone()) {
                    return;
                }
                ToastUtils.showToast(getActivity(), "请检查你的网络");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("AccountNumberLoginFragment",
                "onActivityResult requestCode=" + requestCode);
        if (isActivityGone()) {
            return;
        }
        // A RESULT_OK from the verify popup stores its extra as the captcha ticket, then retries
        // doLogin, which sends that ticket when no code was typed. Other result codes are ignored.
        if (requestCode == bindPhoneRequestCode && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else if (requestCode == verifyRequestCode && resultCode == Activity.RESULT_OK) {
            ThirdVerifyInfo verifyInfo = data.getParcelableExtra("result");
            if (verifyInfo != null && imgVerifyCode != null) {
                imgVerifyCode.setTicket(verifyInfo.extra);
            }
            doLogin();
        }
    }
}
