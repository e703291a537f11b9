/*
 * Sends EntranceRequest through HttpProtocol against three cached hosts for the development
 * server's host name, in this order. The first is a loopback port nobody listens on. The second is
 * a JDK HttpServer that answers 500 and counts its hits. The third is the development server.
 * setHosts writes that list into AckCacheManager for "wifi" and loads it into the host manager.
 * requestEntry records each callback as a string and waits for "finish". The hit count shows which
 * hosts a request actually tried.
 */
package com.zaltatro.fanxing.core.ack.retry;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.protocol.EntranceRequest;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ACK retry chain as HttpProtocol's requests take it (HttpUtils2 -> AckRetryRequestSender ->
 * AckManager's retry modes): the entry URL's host has three hosts cached for the network, one
 * refusing connections, one answering 500 and the development server.
 */
@RunWith(RobolectricTestRunner.class)
public class AckRetryServerTest {
    private DevServer server;
    private HttpServer failing;
    /**
     * Counts requests that reached the 500 host, to show whether a request tried it.
     */
    private final AtomicInteger failingHits = new AtomicInteger();
    private String serverHost;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
        // Kept in host:port form. It is both the key of the cached config and one entry of its
        // host list.
        serverHost = server.baseUrl().substring("http://".length());
        // Port 0 takes any free loopback port; the second 0 uses the default backlog.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            failingHits.incrementAndGet();
            // -1 sends the headers with no body, so the request fails on status alone.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String refused;
        // The socket only borrows a free port. Once the try closes it, nothing in this test
        // listens there.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            refused = "127.0.0.1:" + socket.getLocalPort();
        }
        setHosts(1, refused, "127.0.0.1:" + failing.getAddress().getPort(), serverHost);
    }

    @After
    public void tearDown() throws Exception {
        // Version 2 is newer than 1, so this write is accepted. It leaves an empty host list for
        // the server's name after the test.
        setHosts(2);
        failing.stop(0);
        AppAtDevServer.stop(server);
    }

    private void setHosts(int version, String... hosts) {
        AckManager.getInstance();
        AckCacheManager.getInstance().update("wifi", Collections.singletonList(
                new DnsHostConfig(serverHost, version, Arrays.asList(hosts))), null, true, null, null);
        HostConfigSource.loadCachedHosts("wifi");
    }

    private void requestEntry() throws InterruptedException {
        results.clear();
        new EntranceRequest(RuntimeEnvironment.getApplication()).requestEntrance(new HttpProtocol.JsonObjectCallback() {
            @Override
            public void onObjectSuccess(JSONObject obj) {
                // Records the selectRecordTime flag from the entry response, so "ok true" shows
                // the development server's reply came through.
                results.add("ok " + obj.optBoolean("selectRecordTime"));
            }

            @Override
            public void onFail(Integer code, String msg) {
                results.add("fail " + code);
            }

            @Override
            public void onNetworkError() {
                results.add("offline");
            }

            @Override
            public void onFinish() {
                results.add("finish");
            }
        });
        // Waits for onFinish, which every run ends with, whatever the outcome.
        AppAtDevServer.await(() -> results.contains("finish"));
    }

    @Test
    public void failedHostsAreSkippedInTurnAndTheWorkingOneGoesFirstNextTime() throws Exception {
        requestEntry();
        // The caller hears only the success, never the refused and 500 attempts. The 500 host was
        // tried exactly once on the way.
        assertEquals(Arrays.asList("ok true", "finish"), results);
        assertEquals(1, failingHits.get());

        requestEntry();
        assertEquals(Arrays.asList("ok true", "finish"), results);
        // The count is still 1: the development server now goes first, so the failing host is not
        // tried again.
        assertEquals(1, failingHits.get());
    }

    @Test
    public void whenEveryHostFailsTheCallerHearsOnceWithTheLastError() throws Exception {
        // With the server stopped, all three hosts fail. The caller gets one onFail with code
        // 100003, and the 500 host is still hit only once.
        server.stop();
        requestEntry();
        assertEquals(Arrays.asList("fail 100003", "finish"), results);
        assertEquals(1, failingHits.get());
    }
}
