/*
 * Gate for pages that need a login. If the user is already logged in, it finishes at once with
 * RESULT_OK. Otherwise the login button starts KRMainLoginActivity for a result, and an OK result
 * from it is passed on as this page's own RESULT_OK.
 */
package com.zaltatro.shortvideoapp.coremodule.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.session.LoginSession;

/**
 * The login page that PageNavigator.openLogin opens: a login button leads into the login host
 * KRMainLoginActivity; once the user is logged in this page closes with RESULT_OK.
 */
public class PreLoginActivity extends BaseActivity implements View.OnClickListener {
    static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes before any layout is set, so a logged-in user never sees this page.
        if (LoginSession.isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        setContentView(R.layout.sv_pre_login);
        findViewById(R.id.sv_pre_login_button).setOnClickListener(this);
        findViewById(R.id.sv_pre_login_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sv_pre_login_button) {
            startActivityForResult(new Intent(this, KRMainLoginActivity.class), REQUEST_LOGIN);
        } else if (v.getId() == R.id.sv_pre_login_close) {
            // Closing sets no result, so the caller gets Android's default RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results from the login activity leave this page open for another try.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
