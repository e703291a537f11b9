/*
 * Starts a server with no extra videos and opens the feed tab. It then starts a lock through
 * TimeLockHelper and uses up its time, reading the cover text before and after. The server is
 * stopped in finally, so a failing assertion does not leave it running.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.modul.setting.TimeLockHelper;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed under the parental time lock: its cover stays away while there is time left and covers
 * the feed, saying so, once the day's allowance is used up.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLockCoverTest {

    @Test
    public void theCoverComesOnlyOnceTheAllowanceIsUsedUp() throws Exception {
        DevServer server = AppAtDevServer.startWithCountingGames(0);
        try {
            AppAtDevServer.pointAppAt(server);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
            MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().visible().get();
            ((ViewGroup) main.findViewById(R.id.aab)).getChildAt(2).performClick();
            // The idle lets the feed tab finish loading before the cover is first read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView cover = main.findViewById(R.id.sd);
            assertEquals(View.GONE, cover.getVisibility());

            TimeLockHelper.startTimeLock(1);
            // 5 × 60 × 1000 = 300 000 ms of lock time is consumed right after the lock starts.
            TimeLockHelper.consumeLockTime(5 * 60 * 1000L);
            // This idle lets the feed react to the used-up allowance before the cover is read
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, cover.getVisibility());
            assertEquals("Time is up for today", cover.getText().toString());
        } finally {
            server.stop();
        }
    }
}
