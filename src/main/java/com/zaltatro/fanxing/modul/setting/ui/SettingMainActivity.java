package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.session.LoginHelper;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;

/**
 * The settings screen: account and security, the time lock, permission explanations, about and,
 * for a signed-in user, sign-out.
 */
public class SettingMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_setting_main);
        bindClick(R.id.fx_setting_back, this);
        bindClick(R.id.fx_setting_account, this);
        bindClick(R.id.fx_setting_time_lock, this);
        bindClick(R.id.fx_setting_permissions, this);
        bindClick(R.id.fx_setting_about, this);
        bindClick(R.id.fx_setting_logout, this).setVisibility(LoginSession.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_setting_back) {
            finish();
        } else if (id == R.id.fx_setting_account) {
            // Account settings belong to a signed-in user.
            if (LoginSession.isLoggedIn()) {
                startActivity(new Intent(this, SettingAdminAccountActivity.class));
            } else {
                PageNavigator.openLogin(this);
            }
        } else if (id == R.id.fx_setting_time_lock) {
            PageNavigator.openTimeLockSettings(this);
        } else if (id == R.id.fx_setting_permissions) {
            startActivity(new Intent(this, PrivateSettingActivity.class));
        } else if (id == R.id.fx_setting_about) {
            startActivity(new Intent(this, SettingAboutActivity.class));
        } else if (id == R.id.fx_setting_logout) {
            LoginHelper.logout(this);
            finish();
        }
    }
}
