/*
 * Runs a loopback HTTP server that records every request it gets as a Hit and replies 200 with the
 * current answer text plus a newline. The constructor binds and starts it. url() gives the address
 * to hand to the code under test, and next() hands the recorded hits back in arrival order.
 * close() stops it.
 */
package com.zaltatro.apmlib;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A report server on 127.0.0.1 for the tests: keeps each request and answers a fixed JSON. */
public class LocalServer implements AutoCloseable {
    /**
     * One recorded request: the method, the decoded path, the raw (still percent-encoded) query
     * and the full body bytes.
     */
    public static class Hit {
        public String method, path, query;
        public byte[] body;
    }

    private final HttpServer server;
    private final LinkedBlockingQueue<Hit> hits = new LinkedBlockingQueue<>();
    /**
     * Volatile because a test may change it on its own thread while the handler reads it on the
     * server's thread; each reply uses the value at that moment.
     */
    public volatile String answer = "{\"status\":1}";

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Hit hit = new Hit();
            hit.method = exchange.getRequestMethod();
            hit.path = exchange.getRequestURI().getPath();
            hit.query = exchange.getRequestURI().getRawQuery();
            hit.body = readAll(exchange.getRequestBody());
            byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
            // The hit is queued only after the reply is written, so a client can return before it
            // appears; next() waits for it.
            hits.add(hit);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The next request, or null after 10 s. */
    public Hit next() throws InterruptedException {
        return hits.poll(10, TimeUnit.SECONDS);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
