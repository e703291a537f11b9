/*
 * Runs the APM library against a local HTTP server and checks what it posts in three cases: a
 * timing item sent as signed JSON to the report path, a page timing held until both its request
 * and its view loading end, and a custom stat event sent to the data domain. Each test starts a
 * fresh server and re-initialises ApmConfig with it, so every request lands where the test can
 * read it.
 */
package com.zaltatro.apmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.apmlib.apm.ApmStatisticsManager;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.event.CustomEvent;
import com.zaltatro.apmlib.event.Dispatcher;
import com.zaltatro.apmlib.event.StatEvent;
import com.zaltatro.apmlib.statistics.cscc.crypto.Md5Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ApmReportTest {
    private LocalServer server;

    /** The app's settings: both report domains point at the local server. */
    private class Config extends ApmConfig {
        @Override public String getAppId() { return "3090"; }
        @Override public String getAppKey() { return "secret"; }
        @Override public String getAppName() { return "coolchild"; }
        @Override public int getAppVersionCode() { return 120; }
        /**
         * Every stored-value read comes back null and writes are dropped, so each run starts with
         * nothing saved.
         */
        @Override public String getStoredValue(String key) { return null; }
        @Override public void storeValue(String key, String value) { }
        @Override public int getPlatformId() { return 43; }
        @Override public String getUserId() { return "7"; }
        @Override public String getChannelSpKey() { return "ch1"; }
        @Override public String getDomainOne() { return server.url(); }
        @Override public String getDomainThree() { return server.url(); }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Init runs before each test, so the config points at this test's server URL.
        ApmConfig.init(RuntimeEnvironment.getApplication(), new Config(), false);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static Map<String, String> query(LocalServer.Hit hit) throws Exception {
        // A TreeMap keeps the keys sorted, which is the order the sign check below joins them in;
        // values are URL-decoded.
        Map<String, String> map = new TreeMap<>();
        for (String pair : hit.query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    @Test
    public void loginTimingIsPostedSignedToTheReportDomain() throws Exception {
        ApmDataEnum login = new ApmDataEnum("APM_LOGIN", 48049, false, false, false, true);
        // A start at 1000 and an end at 1350 give the datetime of 350 checked below.
        ApmRecorder.getInstance().recordStart(login, 1000);
        ApmRecorder.getInstance().recordEnd(login, 1350);

        LocalServer.Hit hit = server.next();
        assertNotNull(hit);
        assertEquals("POST", hit.method);
        assertEquals("/v2/post", hit.path);
        Map<String, String> query = query(hit);
        // cfg_id carries 120 here, the same number Config gives as the version code.
        assertEquals("120", query.get("cfg_id"));
        assertEquals("3090", query.get("appid"));
        JSONObject body = new JSONObject(new String(hit.body, StandardCharsets.UTF_8));
        assertEquals("48049", body.getString("type"));
        assertEquals("350", body.getString("datetime"));
        assertEquals("1", body.getString("state"));

        // The server can check the sign: sorted key+value pairs, the secret, then the body.
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (!e.getKey().equals("sign")) signed.append(e.getKey()).append(e.getValue());
        }
        // The head and body bytes are joined in one array, so the body is hashed exactly as it was
        // sent, not re-encoded from the parsed JSON.
        byte[] head = (signed + "secret").getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + hit.body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(hit.body, 0, all, head.length, hit.body.length);
        assertEquals(Md5Utils.md5Hex(all), query.get("sign"));
        // The sent item left the manager; the next start begins a new one.
        assertFalse(ApmStatisticsManager.getInstance().isTracked(login));
    }

    @Test
    public void maxTimingWaitsForRequestAndLoadThenTakesTheLaterEnd() throws Exception {
        ApmDataEnum page = new ApmDataEnum("APM_PAGE", 48100, true, true, true, true);
        ApmRecorder recorder = ApmRecorder.getInstance();
        // Times are start 100, request 120, response 150, and view loading from 100 to 140. The
        // expected delay is 150 - 120 = 30, the loadtime 140 - 100 = 40, and the datetime 150 -
        // 100 = 50, taken from the later of the two ends.
        recorder.recordStart(page, 100);
        recorder.recordRequest(page, 120);
        recorder.recordResponse(page, 150);
        // The item is still tracked after the response, because view loading has not yet ended.
        assertTrue(ApmStatisticsManager.getInstance().isTracked(page));
        recorder.recordStartLoadViews(page, 100);
        recorder.recordEndLoadViews(page, 140);

        LocalServer.Hit hit = server.next();
        assertNotNull(hit);
        JSONObject body = new JSONObject(new String(hit.body, StandardCharsets.UTF_8));
        assertEquals("50", body.getString("datetime"));
        assertEquals("30", body.getString("delay"));
        assertEquals("40", body.getString("loadtime"));
    }

    @Test
    public void statEventGoesThroughTheCsccServiceToTheDataDomain() throws Exception {
        // A custom stat event with its texts and svar1 set, dispatched through the shared
        // Dispatcher.
        Dispatcher.getInstance().submit(new StatEvent(new CustomEvent(20006, "视频播放页", "点击", "点赞btn")).setSvar1("v1"));

        LocalServer.Hit hit = server.next();
        assertNotNull(hit);
        // Here cfg_id is 43, matching the platform id, not the 120 of the timing report.
        assertEquals("43", query(hit).get("cfg_id"));
        JSONObject body = new JSONObject(new String(hit.body, StandardCharsets.UTF_8));
        assertEquals("视频播放页", body.getString("a"));
        // The action text given to CustomEvent is expected in the body as click, while the first
        // and third texts pass through unchanged.
        assertEquals("click", body.getString("action"));
        assertEquals("点赞btn", body.getString("r"));
        assertEquals("v1", body.getString("svar1"));
    }
}
