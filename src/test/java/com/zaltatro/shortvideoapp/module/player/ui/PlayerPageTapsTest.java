/*
 * Drives the signed-in feed against a development server. setUp starts the server, opens the main
 * frame, logs in, switches to the third tab and keeps the first page's view, which every test then
 * taps or inspects. The choreographer is paused, so time passes only when a test advances the main
 * looper. waitFor does this in 50 ms steps until its condition holds. tearDown stops the server
 * after each test.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Taps on the first page of the feed, signed in: the like button counts the like (and plays the
 * heart's frame animation), the share button opens the share sheet with its targets in the grid,
 * whose save target saves the video;
 * a video without a question shows the plain controls, not the question page's; the avatar shows
 * the author's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPageTapsTest {
    /**
     * A new server is started by setUp and stopped by tearDown for every test.
     */
    private DevServer server;
    /**
     * The first feed page, looked up once the main frame's page controls exist.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        // The quiz tab's pulse never ends: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // Storage is granted before the main frame is built, so the grant is already in place when
        // the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // One second of clock lets the main frame's start-up work run before the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppAtDevServer.logIn(server, "13800000002");
        ((ViewGroup) main.findViewById(R.id.aab)).getChildAt(2).performClick();
        // Without this wait the page lookup below could run before the feed page is inflated and
        // leave page null.
        waitFor(() -> main.findViewById(R.id.o2) != null);
        page = main.findViewById(R.id.aqb);
    }

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aLikeTapCountsTheLike() throws Exception {
        TextView count = page.findViewById(R.id.o0);
        // parseInt throws if the label holds anything other than a plain integer.
        int before = Integer.parseInt(count.getText().toString());
        page.findViewById(R.id.o1).performClick();
        // The test waits for any change first, so the assertion below can check that the new value
        // is exactly one more than before.
        waitFor(() -> !count.getText().toString().equals(String.valueOf(before)));
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void theShareButtonOpensTheShareSheet() {
        // The share button takes one tap per 2 s of the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(R.id.o2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Of the shown dialogs, the last one still showing that holds the grid is kept. If none
        // does, grid stays null and the assertion throws.
        ViewGroup grid = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.hp) != null) {
                grid = d.findViewById(R.id.hp);
            }
        }
        assertTrue(grid.getChildCount() > 0);
        // The target labelled for saving saves the video: the download service's video task starts.
        View save = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.e8)).getText().toString().startsWith("Save")) {
                save = grid.getChildAt(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save.performClick();
        // Started services come out of a queue. The loop skips the others until the download
        // action turns up. task becomes null if that action never appears.
        Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (task != null && !"com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK".equals(task.getAction())) {
            task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The download's url must point at the development server the feed data came from.
        assertTrue(task.getStringExtra("url").startsWith(server.baseUrl()));
    }

    @Test
    public void aVideoWithoutAQuestionShowsItsPlainControls() throws Exception {
        // The page's parent is the pager. The loop below finds the wanted child by its title, not
        // by position, because the pager holds several pages as children.
        ViewGroup pager = (ViewGroup) page.getParent();
        ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(4);
        // A one-slot array, because the lambda can only capture effectively final locals.
        View[] plain = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView title = pager.getChildAt(i).findViewById(R.id.arr);
                if ("Little star dance".contentEquals(title.getText())) {
                    plain[0] = pager.getChildAt(i);
                }
            }
            return plain[0] != null;
        });
        // Its question list is empty: the question page's controls stay away, the plain ones show.
        assertEquals(View.VISIBLE, plain[0].findViewById(R.id.rk).getVisibility());
        assertEquals(View.GONE, plain[0].findViewById(R.id.rl).getVisibility());
    }

    @Test
    public void theAvatarShowsTheAuthorsPictureNotTheCover() {
        // The page's avatar (which opens the author's page) loads the author's picture, the server's avatar.png.
        SimpleDraweeView avatar = page.findViewById(R.id.o8);
        // The check relies on the controller's string form including the URL it was asked to load.
        assertTrue(avatar.getController().toString().contains(server.baseUrl() + "/media/avatar.png"));
    }

    /** Advances the paused clock until done holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make 10 s of clock. The 20 ms sleep gives background threads, such
        // as calls to the server, real time to finish. When the rounds run out the method returns
        // quietly and leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
