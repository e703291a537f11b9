package com.zaltatro.shortvideoapp.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.OpusListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own "Me" page, opened signed out, follows a phone sign-in (the user's works listed) and the sign-out from its Settings entry after it, which clears the user's city. */
@RunWith(RobolectricTestRunner.class)
public class MinePageSignInServerTest {
    private static final String PHONE = "13800000002";
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void signingInAndOutRefreshesThePage() throws Exception {
        server = AppAtDevServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SVFragContainerActivity.startFragmentWithTitle(home, SVMineHomeNestScrollFragment.class, null,
                SVMineHomeNestScrollFragment.createArguments(0, 1));
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.b34);
        TextView city = page.findViewById(R.id.vm);
        assertEquals("未登录", name.getText().toString());

        new SendMobileCodeRequest(context).sendMobileCode(PHONE, 5, null, null, new SendMobileCodeRequest.SendCodeCallback() {
            public void onSuccess(int count, int businessId) {
            }

            public void onFailure(int errorCode, String message) {
            }

            public void onNoNetwork() {
            }
        });
        AppAtDevServer.await(() -> server.sentCode(PHONE) != null);
        new PhoneLogin(context, PHONE, server.sentCode(PHONE), false).login();
        AppAtDevServer.await(() -> "Dudu".equals(name.getText().toString()));
        assertEquals("Dudu", name.getText().toString());
        assertEquals("Suzhou", city.getText().toString());
        OpusListAdapter works = (OpusListAdapter) ((RecyclerView) page.findViewById(R.id.sv_mine_sub_recycler)).getAdapter();
        AppAtDevServer.await(() -> works.getItems().size() == 2);
        assertEquals(2, works.getItems().size());

        page.findViewById(R.id.sv_mine_settings).performClick();
        Activity settings = Robolectric.buildActivity(SettingMainActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fx_setting_logout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("未登录", name.getText().toString());
        assertEquals("", city.getText().toString());
    }
}
