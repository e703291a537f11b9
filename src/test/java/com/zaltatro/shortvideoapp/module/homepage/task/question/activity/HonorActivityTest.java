/*
 * Starts a dev server, points the app at it without signing in, and opens HonorActivity for
 * user_id 1002, taken from the intent extra. The test polls until q2's qh text is filled, which
 * shows the server's data has been applied, then checks the rows: q1 shows lq with qh invisible,
 * the rows q2 to q5 each read 2, and q2's qg holds the expected caption.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;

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
        // Stops the server this test started; no session was set, so there is none to clear.
        server.stop();
    }

    @Test
    public void eachHonorShowsItsCountOrNoneYet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DevServer.start(0);
        // Sends the app's requests to this server; no login follows, so only the user_id extra
        // identifies whose honors are shown.
        AppAtDevServer.pointAppAt(server);

        // The second user of the server's ranking, who has answered nothing yet.
        HonorActivity page = Robolectric.buildActivity(HonorActivity.class,
                new Intent(app, HonorActivity.class).putExtra("user_id", 1002L)).setup().get();
        View week = page.findViewById(R.id.q2);
        // Up to 250 rounds of idle plus 20 ms, about 5 s, stopping as soon as the text is
        // non-empty; the assertions below report a timeout.
        for (int i = 0; i < 250 && ((TextView) week.findViewById(R.id.qh)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View sign = page.findViewById(R.id.q1);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.lq).getVisibility());
        // INVISIBLE, not GONE: the assertion fixes the exact state.
        assertEquals(View.INVISIBLE, sign.findViewById(R.id.qh).getVisibility());
        for (int id : new int[]{R.id.q2, R.id.q3, R.id.q4, R.id.q5}) {
            assertEquals("2", ((TextView) page.findViewById(id).findViewById(R.id.qh)).getText().toString());
        }
        assertEquals("周榜学霸", ((TextView) week.findViewById(R.id.qg)).getText().toString());
    }
}
