/*
 * Hosts the login screen, keeping a phone-login fragment and an account-login fragment in one
 * container and showing one at a time. initFragments adds both, then shows the one that matches
 * the login way saved in preferences, defaulting to phone. While no invite value is stored,
 * onResume takes an invite code from the clipboard. finish sets RESULT_OK or RESULT_CANCELED from
 * the login state at that moment.
 */
package com.zaltatro.shortvideoapp.coremodule.login;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AccountNumberLoginFragment;
import com.zaltatro.shortvideoapp.coremodule.login.ui.AgreementChecker;
import com.zaltatro.shortvideoapp.coremodule.login.ui.PhoneInputFragment;

public class KRMainLoginActivity extends BaseActivity implements View.OnClickListener, AgreementChecker {

    /**
     * Only PhoneNum and UserNameLogin change which fragment switchPage shows; the other values
     * just record the state.
     */
    public enum PageStatues { //登录页面
        None, //空状态
        PhoneNum,
        UserNameLogin,
        VerificationCodeInput
    }

    private PhoneInputFragment phoneLoginFragment;
    private AccountNumberLoginFragment userNameLoginFragment;
    /**
     * Stays None until initFragments selects a page.
     */
    PageStatues currentPage = PageStatues.None;

    @Override
    public void finish() {
        // The result is read from the session when finish runs, so every path through finish
        // reports whether login happened.
        if (LoginSession.isLoggedIn()) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //被系统重建时直接关闭
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.ev);
        StatusBarUtils.applyStatusBar(this);

        initFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The clipboard is read only while no invite value is stored, so a saved one is not
        // overwritten.
        if (TextUtils.isEmpty(LoginSession.city)) {
            //未登录时，剪切板中包含邀请码则解析保存，并清空剪切板
            try {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // getText can be null for an empty clipboard; the catch absorbs that and any other
                // failure, leaving the state unchanged.
                String inviterCode = clipboardManager.getText().toString();
                if (inviterCode.contains("kgkw_invite_") && !LoginSession.isLoggedIn()) {
                    // The prefix is removed and the remainder kept, so kgkw_invite_ABC becomes
                    // ABC. The clipboard is then cleared so the toast appears only once.
                    LoginSession.city = inviterCode.replace("kgkw_invite_", "");
                    clipboardManager.setText("");
                    ToastUtils2.showToast(AppManager.getApplication(), "检测到邀请用户信息，注册登录后您的朋友就能获得奖励哦~");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoginEvent() {
        super.onLoginEvent();
        // Closes this screen only when login completes while it is paused; in the foreground the
        // screen stays open.
        if (paused) {
            getActivity().finish();
        }
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        phoneLoginFragment = new PhoneInputFragment();
        userNameLoginFragment = new AccountNumberLoginFragment();

        // Both fragments share container rc. Showing and hiding, not replacing, decides which one
        // is visible, so each keeps its state across switches.
        transaction.add(R.id.rc, phoneLoginFragment).add(R.id.rc, userNameLoginFragment);
        transaction.commit();

        // The default LAST_FAST_LOGIN_VALUE, like any value other than LAST_ACCOUNT_LOGIN_VALUE,
        // opens the phone page.
        String loginWayLastUsed = (String) PrefsUtils.get(getActivity(), "LAST_LOGIN_WAY_KEY", "LAST_FAST_LOGIN_VALUE");
        if (TextUtils.equals(loginWayLastUsed, "LAST_ACCOUNT_LOGIN_VALUE")) {
            switchPage(PageStatues.UserNameLogin);
        } else {
            switchPage(PageStatues.PhoneNum);
        }
    }

    @Override
    protected void onSlideReady() {
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    protected void onActivityFinish() {
        overridePendingTransition(R.anim.a3, R.anim.a4);
    }

    @Override
    public void onClick(View v) {
        if (!ActionThrottle.tryAcquire1s()) {
        }

    }

    /**
     * 切换fragment的展示
     */
    public void switchPage(PageStatues page) {
        currentPage = page;
        // Each call commits its own transaction; both fragments must already have been added by
        // initFragments.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentPage == PageStatues.PhoneNum) {
            transaction.show(phoneLoginFragment).hide(userNameLoginFragment);
        } else if (currentPage == PageStatues.UserNameLogin) {
            transaction.show(userNameLoginFragment).hide(phoneLoginFragment);
        }
        transaction.commit();
    }

    @Override
    public boolean checkAgreement() {
        // Always reports the agreement as accepted.
        return true;
    }
}
