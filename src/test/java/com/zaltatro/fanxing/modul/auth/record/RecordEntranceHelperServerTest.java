package com.zaltatro.fanxing.modul.auth.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A duet link ({"type":"4","costarVideoId":...}) for a signed-in user fetches the duet from the
 * development server and opens the duet start with its two parts.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEntranceHelperServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aDuetLinkOpensTheDuetStart() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000001");
        Activity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecordEntranceHelper helper = new RecordEntranceHelper(main);
        String link = "{\"type\":\"4\",\"costarVideoId\":\"5005\"}";
        // The first entries of a run only load the entrance switches and the user's settings.
        for (int i = 0; i < 3 && shadowOf(main).peekNextStartedActivity() == null; i++) {
            helper.openRecordFromExtra(link, null, 0);
            for (int t = 0; t < 40 && shadowOf(main).peekNextStartedActivity() == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        }
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), start.getComponent().getClassName());
        Activity duet = Robolectric.buildActivity(SVFragContainerActivity.class, start).setup().get();
        assertTrue(duet.findViewById(R.id.b3p).isShown());
        assertTrue(duet.findViewById(R.id.b3s).isShown());
    }
}
