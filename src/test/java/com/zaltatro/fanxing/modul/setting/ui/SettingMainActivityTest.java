/*
 * Signs a user in through LoginSession, opens SettingMainActivity and taps its logout row,
 * expecting the session cleared and the screen finishing.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.common.session.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in person signs out from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Test
    public void theSignOutRowSignsOut() {
        // The login is set before the activity is built, so the row exists when setup runs.
        LoginSession.setLoginInfo(1002, "token", null);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        View row = settings.findViewById(R.id.fx_setting_logout);
        assertTrue(row.isShown());
        row.performClick();

        assertFalse(LoginSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
