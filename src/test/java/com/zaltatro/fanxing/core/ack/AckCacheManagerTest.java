/*
 * Exercises AckCacheManager's host cache, which is kept per network name, and its handoff to
 * AckHostManager. Each config written is for the host "api.example" and carries a version and an
 * ordered host list. cachedHosts reads back the first config's hosts. Both managers are singletons
 * shared across tests, so each test writes under its own network name.
 */
package com.zaltatro.fanxing.core.ack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.core.ack.entity.AckIspRequest;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AckCacheManagerTest {

    @Before
    public void setUp() {
        // As the application does at start; only the first delegate is taken.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
    }

    /**
     * Wraps a single config for "api.example", with the URL hosts in the order given.
     */
    private static List<DnsHostConfig> hosts(int version, String... urlHosts) {
        return Collections.singletonList(new DnsHostConfig("api.example", version, Arrays.asList(urlHosts)));
    }

    private static List<String> cachedHosts(String network, boolean useDefault) {
        List<DnsHostConfig> configs = AckCacheManager.getInstance().getHostConfigs(new AckIspRequest(network), useDefault);
        // Returns null both when nothing comes back and when the list is empty, so the asserts can
        // compare against null.
        return configs == null || configs.isEmpty() ? null : configs.get(0).urlHosts;
    }

    @Test
    public void eachNetworkKeepsItsOwnHostsAndOnlyNewerVersionsAreWritten() {
        AckCacheManager manager = AckCacheManager.getInstance();
        manager.update("wifi", hosts(2, "127.0.0.1:1", "127.0.0.1:2"), null, false, null, null);
        manager.update("mobile", hosts(1, "127.0.0.1:3"), null, false, null, null);

        assertEquals(Arrays.asList("127.0.0.1:1", "127.0.0.1:2"), cachedHosts("wifi", false));
        assertEquals(Arrays.asList("127.0.0.1:3"), cachedHosts("mobile", false));

        List<DnsHostConfig> written = new ArrayList<>();
        // written collects the configs that were actually stored. Version 2 equals the stored
        // version 2, so nothing is added.
        manager.update("wifi", hosts(2, "127.0.0.1:9"), null, false, written, null);
        assertTrue(written.isEmpty());
        // Version 3 is newer than 2, so exactly one config is written and it replaces the wifi
        // hosts.
        manager.update("wifi", hosts(3, "127.0.0.1:9"), null, false, written, null);
        assertEquals(1, written.size());
        assertEquals(Arrays.asList("127.0.0.1:9"), cachedHosts("wifi", false));
    }

    @Test
    public void unknownNetworkFallsBackToTheLastWrittenCacheOnlyWhenAsked() {
        AckCacheManager.getInstance().update("ethernet", hosts(1, "127.0.0.1:4"), null, false, null, null);

        // "bluetooth" was never written. Without useDefault it yields null; with useDefault it
        // yields "ethernet", the cache this test wrote last.
        assertEquals(null, cachedHosts("bluetooth", false));
        assertEquals(Arrays.asList("127.0.0.1:4"), cachedHosts("bluetooth", true));
    }

    @Test
    public void cachedHostsReachTheHostManagerAndAWorkingHostGoesFirstUntilItFails() {
        AckCacheManager.getInstance().update("vpn", hosts(1, "127.0.0.1:5", "127.0.0.1:6"), null, false, null, null);
        // Copies the "vpn" configs from the cache into AckHostManager, in their cached order.
        HostConfigSource.loadCachedHosts("vpn");
        AckHostManager manager = AckHostManager.getInstance();
        assertEquals(Arrays.asList("127.0.0.1:5", "127.0.0.1:6"), manager.getHostList("api.example"));

        assertTrue(manager.saveHost("api.example", "127.0.0.1:6", true));
        assertEquals(Arrays.asList("127.0.0.1:6", "127.0.0.1:5"), manager.getHostList("api.example"));

        // A failure for the same host puts back the cached order [5, 6].
        manager.saveHost("api.example", "127.0.0.1:6", false);
        assertEquals(Arrays.asList("127.0.0.1:5", "127.0.0.1:6"), manager.getHostList("api.example"));
    }
}
