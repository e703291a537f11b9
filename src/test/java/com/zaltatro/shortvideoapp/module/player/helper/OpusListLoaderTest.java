/*
 * Drives OpusListLoader against a dev server that holds five videos. It checks the pages the
 * loader hands to a PlayerPresenter.PlayerCallback and the play mode and autoplay values it leaves
 * in PlaylistStoreImpl. The callback appends each page, or null on failure, to pages. awaitPages
 * runs the main looper until the expected number of pages has arrived.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStoreImpl;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerPresenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed's paging as the player runs it: the first load asks page 1 of the recommend list, and
 * each loadMore asks the page after the last one loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OpusListLoaderTest {
    private DevServer server;
    private final List<List<OpusInfo>> pages = new ArrayList<>();
    private final PlayerPresenter.PlayerCallback callback = new PlayerPresenter.PlayerCallback() {
        @Override
        public void onFinished() {
        }

        @Override
        public void onFailed(Integer errorCode, String errorMessage) {
            // A failure still adds an entry, so awaitPages stops waiting, and the later size call
            // on the null entry then fails the test.
            pages.add(null);
        }

        @Override
        public void onLoaded(List<OpusInfo> opusInfo) {
            pages.add(opusInfo);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadMoreAsksThePageAfterTheLastOneLoaded() throws Exception {
        PlaylistStoreImpl store = new PlaylistStoreImpl();
        OpusListLoader loader = new OpusListLoader(store);

        loader.load(callback, true);
        awaitPages(1);
        assertEquals(5, pages.get(0).size());
        // The first load leaves play mode 1 and autoplay off. loadMore then moves the mode to 2.
        assertEquals(1, store.getPlayMode());
        assertFalse(store.isAutoPlay());

        loader.loadMore(callback);
        // The second page is the next entry, index 1, in pages.
        awaitPages(2);
        // The server holds five videos, so page 2 is empty; asking page 1 again would repeat them.
        assertEquals(0, pages.get(1).size());
        assertEquals(2, store.getPlayMode());
    }

    private void awaitPages(int count) throws InterruptedException {
        // At most 250 rounds of 20 ms. The loop ends early once count pages are in, and the assert
        // then also fails if more than count pages have arrived.
        for (int i = 0; i < 250 && pages.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, pages.size());
    }
}
