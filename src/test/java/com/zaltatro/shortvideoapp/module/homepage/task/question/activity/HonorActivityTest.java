package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The honor page: one row per honor with the times the user won it, or "none yet".
 */
@RunWith(RobolectricTestRunner.class)
public class HonorActivityTest {
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachHonorShowsItsCountOrNoneYet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return app;
            }
        });
        server = DevServer.start(0);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_INSTANCE", true);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_API_URL", server.baseUrl());
        LoginSession.clearSession();
        SignedApiClient.initClient();
        // ServiceLocator keeps the services it built for an earlier test's server.
        for (String name : new String[]{"serviceA", "serviceC", "serviceD", "serviceE"}) {
            Field field = ServiceLocator.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }

        // The second user of the server's ranking, who has answered nothing yet.
        HonorActivity page = Robolectric.buildActivity(HonorActivity.class,
                new Intent(app, HonorActivity.class).putExtra("user_id", 1002L)).setup().get();
        View week = page.findViewById(R.id.q2);
        for (int i = 0; i < 250 && ((TextView) week.findViewById(R.id.qh)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View sign = page.findViewById(R.id.q1);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.lq).getVisibility());
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.qh).getVisibility());
        for (int id : new int[]{R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            assertEquals("2", ((TextView) page.findViewById(id).findViewById(R.id.qh)).getText().toString());
        }
        assertEquals("周榜学霸", ((TextView) week.findViewById(R.id.qg)).getText().toString());
    }
}
