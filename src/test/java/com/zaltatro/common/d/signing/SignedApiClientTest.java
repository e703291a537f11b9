/*
 * Checks what SignedApiClient puts on the wire. A throwaway HTTP server records the raw query,
 * body and User-Agent of each request and replies with a minimal success JSON. setUp installs the
 * application delegate, starts the server, initialises the client and builds QuestionApi on a copy
 * pointed at the server. Each test makes one call, parses the recorded query with seenParams,
 * removes the signature and recomputes it with expectedSignature over the remaining parameters and
 * the body.
 */
package com.zaltatro.common.d.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.common.d.api.QuestionApi;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignedApiClientTest {
    private HttpServer server;
    /**
     * Written by the server's handler before it replies, so they hold the last request once
     * execute() returns.
     */
    private String seenQuery;
    private String seenBody;
    private String seenUserAgent;
    private QuestionApi api;

    @Before
    public void setUp() throws Exception {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenQuery = exchange.getRequestURI().getRawQuery();
            seenUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            seenBody = read(exchange.getRequestBody());
            byte[] answer = "{\"status\":1,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            // The JSON content type lets the client's converter parse the reply into BaseResponse.
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SignedApiClient.initClient();
        // The app's own client and signing interceptor, sent to this machine.
        api = SignedApiClient.getInstance().newBuilder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .build()
                .create(QuestionApi.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream (-1); a read that returns 0 bytes does not stop the loop.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * What the server recomputes: secret, the parameters sorted by name as name=value, the body,
     * secret, through MD5.
     */
    private String expectedSignature(Map<String, String> params, String body) throws Exception {
        StringBuilder sb = new StringBuilder(SignedApiClient.signSecret);
        // TreeMap sorts names in String order, so {b=2, a=1} with body "{}" gives secret +
        // "a=1b=2{}" + secret as the digest input.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(body).append(SignedApiClient.signSecret);
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %032x pads the result back to the 32 hex digits
        // of an MD5 digest.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private Map<String, String> seenParams() throws Exception {
        Map<String, String> params = new TreeMap<>();
        // Values are URL-decoded, so the signature is checked against the decoded parameters.
        for (String pair : seenQuery.split("&")) {
            // Limit 2 keeps any '=' inside a value intact; a pair with no '=' maps its name to an
            // empty string.
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    @Test
    public void postCarriesCommonParamsAndASignatureOverParamsAndBody() throws Exception {
        Response<BaseResponse> response = api.answer(Collections.<String, Object>singletonMap("answer", "B")).execute();
        assertEquals(1, response.body().status);

        Map<String, String> params = seenParams();
        assertEquals("android", seenUserAgent);
        assertEquals("{\"answer\":\"B\"}", seenBody);
        assertEquals("3200", params.get("appid"));
        assertEquals("23000", params.get("clientver"));
        // No login session exists here, so the token parameter is sent empty.
        assertEquals("", params.get("token"));
        assertNotNull(params.get("clienttime"));
        // The signature is not part of its own input, so it is removed before recomputing.
        String signature = params.remove("signature");
        assertEquals(expectedSignature(params, seenBody), signature);
    }

    @Test
    public void getSignsItsOwnQueryWithAnEmptyBody() throws Exception {
        api.getRank(2).execute();

        Map<String, String> params = seenParams();
        assertEquals("2", params.get("type"));
        // A GET has no body, so an empty string stands in the body's place in the signature input.
        assertEquals("", seenBody);
        String signature = params.remove("signature");
        assertEquals(expectedSignature(params, ""), signature);
    }
}
