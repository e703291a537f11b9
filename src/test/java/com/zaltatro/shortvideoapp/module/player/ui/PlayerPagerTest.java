/*
 * Exercises the feed's vertical pager against a development server. Each test starts a server,
 * opens the main frame and finds the pager by walking the view tree. It then swipes, pulls or
 * pages it and checks which video the playlist holds as current, which page's player plays, the
 * colours drawn and the exposure reports the server received. drag produces swipes by dispatching
 * touch events and drawing a frame for each 16 ms step of the paused clock. pixel and centre read
 * colours from a bitmap of the whole window. tearDown stops whichever server the test started.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.modul.setting.ui.ConfirmDialog;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;
import com.zaltatro.svplayer.api.SVPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The feed tab of the main frame: the server's first page fills the vertical pager, the page
 * swiped into view is the one whose player takes over the playlist, and a drag near the end
 * appends the next page. The server holds 35 more videos than its usual data set. Each video shown
 * sends its exposure events once, however often the pager is laid out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagerTest {
    /**
     * Set inside each test, because the tests start servers with different data sets.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void thePageSwipedIntoViewTakesThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The data set with 35 videos named "Counting game n" besides the others.
        server = AppAtDevServer.startWithCountingGames(35);
        AppAtDevServer.pointAppAt(server);
        shadowOf(app).grantPermissions(PermissionHelper.storagePermissions);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().visible().get();
        ((ViewGroup) main.findViewById(R.id.aab)).getChildAt(2).performClick();

        LoopVerticalViewPager pager = null;
        // Polls up to 250 rounds, about 5 s of sleeping, until the pager exists and its adapter
        // has pages. The tree is searched again each round because the pager appears only after
        // the tab loads.
        for (int i = 0; i < 250 && (pager == null || pager.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            pager = find(main.getWindow().getDecorView());
        }
        // The server's first page holds 30 videos, and the first of them has id 5001.
        assertEquals(30, pager.getAdapter().getCount());
        assertEquals("5001", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to item 1 makes that page's video, 5002, the current one in the playlist once the
        // looper runs.
        assertEquals("5002", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(20);
        // At item 20 a fake drag with no movement is enough to fetch the next page. The loop below
        // waits until the count leaves 30.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        for (int i = 0; i < 250 && pager.getAdapter().getCount() == 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The next page adds 10 videos to the 30 already loaded.
        assertEquals(40, pager.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterASwipeBackAPullDownShowsTheReloadedFirstPageAsBefore() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        View root = AppAtDevServer.openMainFrameOn("Home").getWindow().getDecorView();
        // "Not now" on the time lock: the first page plays, its cover fitted to this screen's
        // height and narrower than it; beside it shows the page's black ground.
        AppAtDevServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // Tapping the time lock's "Not now" lets the first page play.
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_time_lock_confirm_later).performClick();
        AppAtDevServer.await(() -> player(find(root), 0).isPlaying());
        // At 0.75 of the width, half way down, lies the ground beside the narrower cover. ff000000
        // is opaque black in ARGB.
        assertEquals("ff000000", Integer.toHexString(pixel(root, 0.75f)));

        // A finger swipes up to the next video and back down, then pulls the first one down:
        // the feed reloads and its first page shows as the page swiped back to did.
        drag(root, 0.8f, 0.2f);
        drag(root, 0.2f, 0.8f);
        // The colour shown after swiping back is kept, so it can be compared with the page shown
        // after the reload.
        int shown = centre(root);
        // The page shows its video's cover, the server's dark blue cover.png.
        assertEquals("ff0d47a1", Integer.toHexString(shown));
        LoopVerticalViewPager pager = find(root);
        // The adapter object is kept because a new adapter is the sign that the feed reloaded.
        Object before = pager.getAdapter();
        // A pull from 0.2 to 0.6 of the height on the first page is the pull-down that reloads the
        // feed.
        drag(root, 0.2f, 0.6f);
        AppAtDevServer.await(() -> pager.getAdapter() != before);
        // 60 frames of 16 ms, just under a second, let the reloaded pager settle and draw before
        // it is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals("5002", OpusPlaylist.getInstance().getCurrent().id);
        assertEquals(Integer.toHexString(shown), Integer.toHexString(centre(root)));
    }

    /**
     * A finger moves from one height of the screen to another; each frame is drawn, as a display
     * does (the pager settles as it draws).
     */
    private static void drag(View root, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // Steps 0 to 10 carry the touch: DOWN at step 0, MOVE at steps 1 to 9 and UP at step 10.
        // Steps 11 to 60 only advance the clock and draw, which gives the pager 50 frames to
        // settle.
        for (int step = 0; step <= 60; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            if (step <= 10) {
                // The finger moves a tenth of the way each step. For example, with from 0.8 and to
                // 0.2 on a 1000-pixel-high root, step 5 gives y = 1000 × (0.8 − 0.6 × 5 / 10) =
                // 500.
                float y = root.getHeight() * (from + (to - from) * step / 10);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, root.getWidth() / 2f, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // A canvas without a bitmap still runs the view tree's draw pass.
            root.draw(new Canvas());
        }
    }

    /** The colour drawn at the middle of the screen. */
    private static int centre(View root) {
        return pixel(root, 0.5f);
    }

    /** The colour drawn half way down the screen, x of its width from the left. */
    private static int pixel(View root, float x) {
        // The bitmap is the size of the root. For example, x of 0.75 on a root 480 pixels wide
        // reads column 360, half way down.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (root.getWidth() * x), root.getHeight() / 2);
    }

    @Test
    public void aStartOnHomeSendsTheExposureEventsOnceForTheFirstVideoAndOnceForTheOneSwipedTo() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        Activity main = AppAtDevServer.openMainFrameOn("Home");
        AppAtDevServer.await(() -> exposures("5001") > 0);
        // 30 s on the Home feed, a frame at a time.
        for (int i = 0; i < 1875; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The sleep gives the reporting threads real time to post to the server before the counts
        // are read.
        Thread.sleep(500);
        assertEquals(1, exposures("5001"));
        // The event named 问答播放页 is also reported once per video shown.
        assertEquals(1, exposures("问答播放页"));

        // A finger swipes up to the next video.
        LoopVerticalViewPager pager = find(main.getWindow().getDecorView());
        drag(pager.getRootView(), 0.8f, 0.2f);
        AppAtDevServer.await(() -> exposures("5002") > 0);
        Thread.sleep(500);
        assertEquals("5002", OpusPlaylist.getInstance().getCurrent().id);
        assertEquals(1, exposures("5001"));
        assertEquals(1, exposures("5002"));
        // Two videos shown give two of that event.
        assertEquals(2, exposures("问答播放页"));
    }

    @Test
    public void aSwipeBackDownPlaysThePageSwipedBackToAndStopsTheOneLeft() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        Activity main = AppAtDevServer.openMainFrameOn("Home");
        // The start offers the time lock; "Not now" lets the feed play.
        AppAtDevServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_time_lock_confirm_later).performClick();
        LoopVerticalViewPager pager = find(main.getWindow().getDecorView());
        AppAtDevServer.await(() -> player(pager, 0).isPlaying());

        drag(pager.getRootView(), 0.8f, 0.2f);
        // player() matches pages by their laid-out place, so item 1 is the page swiped to,
        // whatever its child index.
        AppAtDevServer.await(() -> player(pager, 1).isPlaying());
        assertFalse(player(pager, 0).isPlaying());
        drag(pager.getRootView(), 0.2f, 0.8f);
        AppAtDevServer.await(() -> player(pager, 0).isPlaying());
        assertTrue(player(pager, 0).isPlaying());
        assertFalse(player(pager, 1).isPlaying());
    }

    /** The player of the page at item, laid out at its place in the pager's row. */
    private static SVPlayerView player(LoopVerticalViewPager pager, int item) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side at item times the pager's width, so on a pager 720 pixels
            // wide, item 2 has left 1440.
            if (pager.getChildAt(i).getLeft() == item * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.aqi);
            }
        }
        // Returns null when that item is not among the pages laid out.
        return null;
    }

    /** The exposure reports the development server got that name a video id or an event. */
    private long exposures(String of) {
        // Counts the posts that hold the exposure marker and the quoted name. The surrounding
        // quotes stop 5001 from matching a longer id such as 50010.
        return server.apmPosts().stream().filter(p -> p.contains("\"b\":\"曝光\"") && p.contains("\"" + of + "\"")).count();
    }

    /**
     * Depth-first search of the view tree. It returns the first pager it meets, or null.
     */
    private static LoopVerticalViewPager find(View view) {
        if (view instanceof LoopVerticalViewPager) {
            return (LoopVerticalViewPager) view;
        }
        // The loop condition also stops at views that are not groups, since they have no children
        // to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoopVerticalViewPager pager = find(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }
}
