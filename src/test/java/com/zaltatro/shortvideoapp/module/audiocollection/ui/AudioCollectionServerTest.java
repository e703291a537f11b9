/*
 * Opens the song collection through PageNavigator.openAudioById and captures the intent it starts.
 * AudioCollectionActivity is built from that intent, so the page gets the same extras a link would
 * give. Each tab is clicked in turn. Its list is found in the pager's child at the same index, and
 * the test waits for the server's data before checking order and row count. The title is checked
 * after the tabs, once the song data has certainly arrived.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.shortvideoapp.module.audiocollection.a.AudioCollectionAdapter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A song's collection, opened by the song's id as its link opens it: the song's name from the
 * server, its hot and newest tabs each listing the works made with it (the server holds two for
 * "Little Star", 5005 the more liked), and back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCollectionServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theSongAndItsTabsListTheWorksMadeWithIt() throws Exception {
        server = AppAtDevServer.start();
        PageNavigator.openAudioById(RuntimeEnvironment.getApplication(), "7001", "", "", 4);
        // The page is started from the application context, so the intent is read from the
        // application's shadow, not an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AudioCollectionActivity page = Robolectric.buildActivity(AudioCollectionActivity.class, intent).setup().get();
        ViewPager pager = page.findViewById(R.id.sv_audio_collection_pager);
        SmartTabLayout tabs = page.findViewById(R.id.sv_audio_collection_tabs);

        String[] firstWorks = {"5005", "5001"};
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(i).performClick();
            // Pager children are looked up by index, which relies on both tab pages existing in
            // the pager in tab order.
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.o);
            // After the data arrives, 600 ms of idling lets posted work such as the tab switch and
            // list layout finish. Only then does the child count show both rows.
            AppAtDevServer.await(() -> list.getAdapter().getItemCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(i, pager.getCurrentItem());
            assertEquals(2, list.getChildCount());
            // The hot tab puts 5005 first and the newest tab puts 5001 first, so the same two
            // works must come in a different order on each tab.
            assertEquals(firstWorks[i], ((AudioCollectionAdapter) list.getAdapter()).getData().get(0).id);
            // This view must stay hidden on a tab that has loaded works.
            assertFalse(pager.getChildAt(i).findViewById(R.id.eb).isShown());
        }
        assertEquals("Little Star", ((TextView) page.findViewById(R.id.sv_audio_collection_title)).getText().toString());

        // The back view finishes the page itself rather than merely leaving it.
        page.findViewById(R.id.sv_audio_collection_back).performClick();
        assertTrue(page.isFinishing());
    }
}
