/*
 * Checks that StatisticsSender delivers an APM report to the development server when ApmConfig
 * carries the matching app key, and that send returns false when the report is signed with a
 * different key. The first test uses the app's own ApmConfigImpl after AppAtDevServer points the
 * app at the server. The second builds its own ApmConfig through init, which routes both domains
 * to the server's base URL.
 */
package com.zaltatro.apmlib.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideoapp.appImpl.ApmConfigImpl;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The APM report job: a signed post through ApiClient to the development server, whose domains the
 * app's ApmConfig hands in (ApmConfigImpl by the app's debug setting).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsSenderServerTest {
    /**
     * Started by each test, either directly or through init, and stopped after each one.
     */
    private DevServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a server and installs an ApmConfig whose only varying part is the app key, so a test
     * can sign with a key the server does not accept.
     */
    private void init(String appKey) throws Exception {
        server = DevServer.start(0);
        String base = server.baseUrl() + "/";
        ApmConfig.init(RuntimeEnvironment.getApplication(), new ApmConfig() {
            @Override public String getAppId() { return "YOUR_APP_ID"; }
            @Override public String getAppKey() { return appKey; }
            @Override public String getAppName() { return "app"; }
            @Override public int getAppVersionCode() { return 23000; }
            @Override public String getStoredValue(String key) { return ""; }
            @Override public void storeValue(String key, String value) { }
            @Override public int getPlatformId() { return 1; }
            @Override public String getUserId() { return "0"; }
            @Override public String getChannelSpKey() { return "channel"; }
            // Both domains resolve to the same server base, which ends in a slash.
            @Override public String getDomainOne() { return base; }
            @Override public String getDomainThree() { return base; }
        }, false);
    }

    private static CsccEntity launchEvent() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event", "launch");
        return new CsccEntity(1, null, params, false, 1);
    }

    @Test
    public void aSignedReportIsTaken() throws Exception {
        // The app's own APM config, its domains pointed at the server by the app's debug setting.
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);
        ApmConfig.init(RuntimeEnvironment.getApplication(), new ApmConfigImpl(), false);
        // The report is expected to be taken for both values of send's flag.
        assertTrue(StatisticsSender.send(launchEvent(), false));
        assertTrue(StatisticsSender.send(launchEvent(), true));
    }

    @Test
    public void aReportSignedWithAnotherKeyIsRefused() throws Exception {
        init("another");
        assertFalse(StatisticsSender.send(launchEvent(), false));
    }
}
