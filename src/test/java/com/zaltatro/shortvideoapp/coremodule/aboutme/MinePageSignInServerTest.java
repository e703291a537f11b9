/*
 * Drives a sign-in round trip from the main frame's Me tab against a DevServer. It checks the
 * signed-out name, then taps through PreLoginActivity into KRMainLoginActivity's password page and
 * signs in. It waits until the tab's name, city and works list reflect the server's user. It then
 * opens SettingMainActivity from the same tab, signs out there and checks that the name and city
 * views of the still-open main activity were reset. The views are captured once and read again
 * after each step, so the test relies on the tab updating those same view objects.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.modul.setting.ui.SettingMainActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.OpusListAdapter;
import com.zaltatro.shortvideoapp.coremodule.login.KRMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.login.PreLoginActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The main frame's Me tab (from the launcher, consent agreed), opened signed out, follows a sign-in on the login screens its "Log in"
 * opens (password page; the user's works listed) and the sign-out from its Settings entry after it,
 * which clears the user's city.
 */
@RunWith(RobolectricTestRunner.class)
public class MinePageSignInServerTest {
    /**
     * Started inside the test and stopped in tearDown, so a failing assertion still stops it.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void signingInOnTheLoginScreensAndOutRefreshesTheMeTab() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        AppAtDevServer.listHosts(server);
        // The throttle's one timestamp outlives each test's clock.
        Field last = ActionThrottle.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        // The null receiver works because lastTime is static, and zero places the last tap far
        // before any test clock.
        last.setLong(null, 0);
        // The system's part: FileDownloader's service answers its bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
                RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent()));
        // The await comes before the lookups, so name and city are read from the tab once its
        // layout exists.
        Activity main = AppAtDevServer.openMainFrameOn("Me");
        AppAtDevServer.await(() -> main.findViewById(R.id.b34) != null);
        TextView name = main.findViewById(R.id.b34);
        TextView city = main.findViewById(R.id.vm);
        assertEquals("未登录", name.getText().toString());

        main.findViewById(R.id.b6q).performClick();
        // Each screen is built from the intent its predecessor started, popped from that
        // activity's shadow, so the next tap acts on a live instance.
        Activity preLogin = Robolectric.buildActivity(PreLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        preLogin.findViewById(R.id.sv_pre_login_button).performClick();
        Activity login = Robolectric.buildActivity(KRMainLoginActivity.class,
                shadowOf(preLogin).getNextStartedActivityForResult().intent).setup().get();
        login.findViewById(R.id.rb).performClick();
        AppAtDevServer.await(() -> login.findViewById(R.id.b0x) != null);
        ((FXInputEditText) login.findViewById(R.id.b0x)).getEditText().setText("13800000002");
        ((EditText) login.findViewById(R.id.b12)).setText("dudu1002");
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.b18).performClick();
        // The sign-in reply comes back asynchronously, so the test waits for the name view, held
        // since the signed-out state, to change text.
        AppAtDevServer.await(() -> "Dudu".equals(name.getText().toString()));
        assertEquals("Dudu", name.getText().toString());
        assertEquals("Suzhou", city.getText().toString());
        // The adapter is cast to OpusListAdapter so its items can be counted; the wait and the
        // assertion both expect two works from the server.
        OpusListAdapter works = (OpusListAdapter) ((RecyclerView) main.findViewById(R.id.sv_mine_sub_recycler)).getAdapter();
        AppAtDevServer.await(() -> works.getItems().size() == 2);
        assertEquals(2, works.getItems().size());

        main.findViewById(R.id.sv_mine_settings).performClick();
        // Settings is opened from the same main activity, so the sign-out must reach views of an
        // activity that stays alive in the background.
        Activity settings = Robolectric.buildActivity(SettingMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.fx_setting_logout).performClick();
        // Unlike sign-in, sign-out is checked after a single idle() of the main looper, so its
        // updates to the tab must be queued there rather than arrive from a background thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未登录", name.getText().toString());
        // The city view ends empty, not holding a placeholder.
        assertEquals("", city.getText().toString());
    }
}
