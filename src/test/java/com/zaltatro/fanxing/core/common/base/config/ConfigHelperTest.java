/*
 * Exercises ConfigHelper's static state against Robolectric's shared preferences and a DevServer.
 * Each test writes a Base64-encoded JSON cache into a named preferences file, drops the loaded
 * config so the next getter reads that cache again, and checks the typed getters. The ack
 * whitelist is read from its own preferences file into a static list. The fetch test reaches the
 * server through the ack host cache, then checks that the answer is applied, posted as a
 * ConfigUpdatedEvent and cached with its modify_time. The statics outlive a test, so setUp must
 * clear both config and pathWhiteList before each one.
 */
package com.zaltatro.fanxing.core.common.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.shortvideo.common.util.Base64Util;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start config: read lazily from its Base64 cache with typed getters and defaults, the video
 * cloud URLs added from their own preferences, the ack whitelist, and the fetch that applies and
 * caches a changed config.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
    /**
     * The application whose shared preferences hold the caches that the tests write and
     * ConfigHelper reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * EventBus subscriber that counts ConfigUpdatedEvents; this EventBus finds handlers by the
     * onEvent method name, so renaming the method would stop the counting.
     */
    public static class UpdateCounter {
        /**
         * An AtomicInteger keeps the count visible to the test thread whatever thread posts the
         * event.
         */
        final AtomicInteger updates = new AtomicInteger();

        public void onEvent(ConfigHelper.ConfigUpdatedEvent event) {
            updates.incrementAndGet();
        }
    }

    @Before
    public void setUp() {
        // The config lives in statics for the process; each test starts from an unloaded one.
        reload();
        // An empty list is what makes the next isWhiteListed fill it again. It fills from the
        // ack_white_list_config cache or, with none written, from entries of its own, which the
        // first whitelist test relies on.
        ReflectionHelpers.<List<String>>getStaticField(ConfigHelper.class, "pathWhiteList").clear();
    }

    private static void reload() {
        // With config null, the next getter loads the config again from the app_url_config cache.
        ReflectionHelpers.setStaticField(ConfigHelper.class, "config", null);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void cachedConfigIsReadByTypeWithDefaults() {
        // Worked values: "count" is stored as the string "12" yet getInt gives 12. "bad" holds
        // "abc", which can't be parsed, so getInt returns its default 7. "big", 12345678901, is
        // past the int range and is read whole by getLong.
        prefs("app_url_config").edit().putString("data", Base64Util.encode(
                "{\"count\":\"12\",\"ratio\":0.5,\"big\":12345678901,\"name\":\"kids\",\"bad\":\"abc\"}")).commit();
        // The chunk upload URL isn't in the cached JSON: it is this base URL with /video/part
        // appended, as the last assert shows.
        prefs("video_url_config").edit().putString("service_video_cloud_base_url", "http://127.0.0.1:9").commit();

        assertEquals("kids", ConfigHelper.getString("name", ""));
        assertEquals(12, ConfigHelper.getInt("count", 0));
        assertEquals(7, ConfigHelper.getInt("bad", 7));
        assertEquals(0.5, ConfigHelper.getDouble("ratio", 0), 0);
        assertEquals(12345678901L, ConfigHelper.getLong("big", 0));
        assertEquals("none", ConfigHelper.getString("missing", "none"));
        assertEquals("http://127.0.0.1:9/video/part", ConfigHelper.getString("service_video_cloud_chunk_upload_url", ""));
    }

    @Test
    public void badCacheLeavesDefaults() {
        // The first string can't be Base64-decoded and the second decodes to non-JSON; neither may
        // throw, and both leave the cached keys absent.
        for (String data : new String[]{"%%% not base64", Base64Util.encode("not json")}) {
            // Reloaded on each pass so the second bad cache is really read, instead of the config
            // loaded on the first pass.
            reload();
            prefs("app_url_config").edit().putString("data", data).commit();
            // "none" coming back shows that no key was loaded, while the video cloud URL below
            // still comes from a base of ConfigHelper's own, because video_url_config is empty.
            assertEquals("none", ConfigHelper.getString("service_base_url", "none"));
            assertEquals("http://videocloud.example:80/video/stream",
                    ConfigHelper.getString("service_video_cloud_upload_url", ""));
        }
    }

    @Test
    public void whitelistMatchesPathsContainingAnEntry() {
        // Matching is by containment: the /mfx prefix and the query string don't stop a match.
        assertTrue(ConfigHelper.isWhiteListed("/mfx/gift/sendStar?x=1"));
        assertFalse(ConfigHelper.isWhiteListed("/mfx/user/info"));
        // An empty path contains no entry, so it is never whitelisted.
        assertFalse(ConfigHelper.isWhiteListed(""));

        // Cleared so that the list is rebuilt from the cache written next.
        ReflectionHelpers.<List<String>>getStaticField(ConfigHelper.class, "pathWhiteList").clear();
        // plist is a comma-separated list. The spaces around each entry must be trimmed, otherwise
        // "/mfx/pay/refund" would not contain " /pay/refund".
        prefs("ack_white_list_config").edit().putString("data",
                Base64Util.encode("{\"plist\":\"/pay/order , /pay/refund\"}")).commit();
        assertTrue(ConfigHelper.isWhiteListed("/mfx/pay/refund"));
        // The cached list replaces the entries used when no cache existed; it does not add to
        // them.
        assertFalse(ConfigHelper.isWhiteListed("/mfx/gift/sendStar"));
    }

    @Test
    public void fetchAppliesAndCachesAChangedConfigOnly() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl reports the one chosen.
        DevServer server = DevServer.start(0);
        UpdateCounter counter = new UpdateCounter();
        EventBus.getDefault().register(counter);
        SharedPreferences prefs = prefs("app_url_config");
        try {
            // The config host is reached through the app's host list (ack), pointed at the server.
            setHosts(1, server.baseUrl().substring("http://".length()));
            fetch();

            // service_base_url comes from the server's answer and points back at the server under
            // /mfx.
            assertEquals(server.baseUrl() + "/mfx", ConfigHelper.getString("service_base_url", ""));
            assertEquals(1, counter.updates.get());
            String cached = new String(Base64Util.decode(prefs.getString("data", "")));
            // The answer is cached Base64-encoded, with its modify_time kept separately under
            // last_modify_time; a later fetch compares against that value.
            assertEquals(new JSONObject(cached).getLong("modify_time"), prefs.getLong("last_modify_time", 0));
            reload();
            // After reload the value is read from the cache, not from the fetched config held in
            // memory.
            assertEquals(server.baseUrl() + "/mfx", ConfigHelper.getString("service_base_url", ""));

            // The same modify_time from the same host changes nothing.
            fetch();
            assertEquals(1, counter.updates.get());
        } finally {
            EventBus.getDefault().unregister(counter);
            // A newer version with no hosts is written so that later tests don't resolve the
            // config host to this server once it stops.
            setHosts(2);
            server.stop();
        }
    }

    /** Fetches and waits until the response has been handled ("requesting" is cleared last). */
    private void fetch() throws InterruptedException {
        ConfigHelper.fetchConfig(app, true);
        // fetchConfig returns before the response arrives, so this polls until the requesting flag
        // drops back to false.
        AppAtDevServer.await(() -> !ReflectionHelpers.<Boolean>getStaticField(ConfigHelper.class, "requesting"));
    }

    private static void setHosts(int version, String... hosts) {
        // Called only so that AckManager exists before the host cache is written; its result is
        // unused.
        AckManager.getInstance();
        AckCacheManager.getInstance().update("wifi", Collections.singletonList(
                new DnsHostConfig("mobile-api.example", version, Arrays.asList(hosts))), null, true, null, null);
        // Reads the just-written wifi host list back from the cache so that requests use it.
        HostConfigSource.loadCachedHosts("wifi");
    }
}
