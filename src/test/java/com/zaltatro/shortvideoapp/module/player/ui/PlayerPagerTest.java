package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.shortvideo.player.widget.LoopVerticalViewPager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.net.OpusPlaylist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feed tab of the main frame: the server's first page fills the vertical pager, the page
 * swiped into view is the one whose player takes over the playlist, and a drag near the end
 * appends the next page. The server holds 35 more videos than its usual data set.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagerTest {
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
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
        for (int i = 0; i < 250 && (pager == null || pager.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            pager = find(main.getWindow().getDecorView());
        }
        assertEquals(30, pager.getAdapter().getCount());
        assertEquals("5001", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5002", OpusPlaylist.getInstance().getCurrent().id);

        pager.setCurrentItem(20);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        for (int i = 0; i < 250 && pager.getAdapter().getCount() == 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(40, pager.getAdapter().getCount());
    }

    private static LoopVerticalViewPager find(View view) {
        if (view instanceof LoopVerticalViewPager) {
            return (LoopVerticalViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            LoopVerticalViewPager pager = find(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }
}
