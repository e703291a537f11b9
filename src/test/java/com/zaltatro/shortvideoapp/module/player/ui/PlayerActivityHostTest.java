/*
 * Builds the player screen under Robolectric and checks that its host reports ready after setup
 * and no longer does once finish() is called.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.shortvideoapp.common.host.PresenterHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player screen's host is ready while the screen is open and not once it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityHostTest {

    @Test
    public void theHostIsReadyWhileTheScreenIsOpen() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // The cast fails with a ClassCastException if getHost() returns something other than a
        // PresenterHost.
        PresenterHost host = (PresenterHost) player.getHost();
        assertTrue(host.isReady());
        // The ready check follows finish() straight away, with no looper idling in between.
        player.finish();
        assertFalse(host.isReady());
    }
}
