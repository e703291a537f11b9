/*
 * Checks that ShootBanManager's record-time switch starts off after clearAll and turns on, with
 * the whitelist flag, only once the entrance config and settings have been loaded from the
 * development server.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The record entry's switches, read through EntranceRequest from the endpoint the config names. */
@RunWith(RobolectricTestRunner.class)
public class ShootBanManagerServerTest {
    private DevServer server;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a singleton shared by every test, so it is cleared before the server
        // stops and nothing loaded here leaks out.
        ShootBanManager.getInstance().clearAll();
        AppAtDevServer.stop(server);
    }

    @Test
    public void theEntrySwitchesComeFromTheServer() throws Exception {
        ShootBanManager manager = ShootBanManager.getInstance();
        // Clearing first proves that the false reading below is not left over from an earlier
        // load.
        manager.clearAll();
        assertFalse(manager.isRecordTimeSelectable());

        manager.loadEntranceConfig(RuntimeEnvironment.getApplication(), null);
        manager.loadSettings(RuntimeEnvironment.getApplication(), null);
        // Both loads are started with null callbacks, so the test polls until the settings and the
        // switch have both arrived.
        AppAtDevServer.await(() -> manager.getSettings().isLoaded() && manager.isRecordTimeSelectable());

        assertTrue(manager.isRecordTimeSelectable());
        assertTrue(manager.getSettings().isInWhitelist());
    }
}
