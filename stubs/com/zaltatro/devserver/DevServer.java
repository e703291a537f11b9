/*
 * Stand-in (development server) for the app's backend, which can't be had: the signed API
 * (/v1/..., /v2/appconfig/index), the account server (verify code, login), its web page (the
 * album page of the Topics tab's banner, /h5/album), the upload hosts
 * (/multipart/..., /upload), the APM report (/v2/post, /v2/gen) and the BI events and crash reports
 * (/v2/post, with their channel), the /mfx protocols and the media
 * files, all on one port of 127.0.0.1. It answers from the data set beside it (data/*.json,
 * data/media) and from what the app posts, and checks signatures, login tokens and the verify codes
 * it issued. The upload hosts, which the app calls over https and http alike, get a port of their own
 * that passes plain HTTP on to that port and TLS to an HTTPS listener with the certificate of
 * data/devserver.p12 (for 127.0.0.1). Start: mvn -B -o compile exec:java (see the README);
 * tests call start(0).
 */
package com.zaltatro.devserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DevServer {
    private final HttpServer server;
    private final Backend backend;
    private HttpsServer tlsServer;
    private ServerSocket uploadPort;

    private DevServer(HttpServer server, Backend backend) {
        this.server = server;
        this.backend = backend;
    }

    /** Starts on 127.0.0.1 at the port (0: any free port) with the data set of -Ddevserver.data. */
    public static DevServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        File data = new File(System.getProperty("devserver.data", "stubs/com/zaltatro/devserver/data"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DevServer dev = new DevServer(server, new Backend(data, base));
        server.createContext("/", dev::handle);
        server.start();
        dev.uploadPort = dev.openUploadPort(new File(data, "devserver.p12"));
        dev.backend.uploadHost = "127.0.0.1:" + dev.uploadPort.getLocalPort();
        return dev;
    }

    /** The upload hosts' address, host:port, plain HTTP and TLS on one port. */
    public String uploadHost() {
        return backend.uploadHost;
    }

    /** The base URL the app's settings take: http://127.0.0.1:port */
    public String baseUrl() {
        return backend.base;
    }

    /** The verify code last sent to the mobile number, as an SMS would show it; null if none. */
    public String sentCode(String mobile) {
        return backend.sentCode(mobile);
    }

    /** The digits the last captcha picture shows, as a person reads them; null if none. */
    public String lastCaptcha() {
        return backend.lastCaptcha();
    }

    /** The BI events the app posted, oldest first, each with its kind and the channel it came under. */
    public List<JsonObject> biEvents() {
        return backend.biEvents();
    }

    /** The age bucket each feed request asked for, oldest first; "" for a request without one. */
    public List<String> feedAges() {
        return backend.feedAges();
    }

    /** The reports and suggestions the app posted, oldest first, each with its kind and sender. */
    public List<JsonObject> reports() {
        return backend.reports();
    }

    /** The crash reports the app posted, oldest first, each with the channel it came under. */
    public List<JsonObject> crashReports() {
        return backend.crashReports();
    }

    /** The signed APM reports the app posted, oldest first, each as its body's text. */
    public List<String> apmPosts() {
        return backend.apmPosts();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            uploadPort.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The upload port: a connection whose first byte opens a TLS handshake goes on to an HTTPS
     * listener with the dev keystore, any other to the plain one; both answer as the server does.
     */
    private ServerSocket openUploadPort(File keystore) throws IOException {
        SSLContext tls;
        try (InputStream in = new FileInputStream(keystore)) {
            char[] password = "devserver".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        tlsServer = https;
        int plainPort = server.getAddress().getPort();
        int tlsPort = https.getAddress().getPort();
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> relay(client, plainPort, tlsPort), "devserver-upload").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "devserver-upload-port");
        accept.setDaemon(true);
        accept.start();
        return socket;
    }

    private static void relay(Socket client, int plainPort, int tlsPort) {
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                client.close();
                return;
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? tlsPort : plainPort);
            target.getOutputStream().write(first);
            new Thread(() -> pipe(client, target), "devserver-upload").start();
            pipe(target, client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies until either side ends, then closes both, so the other direction ends too. */
    private static void pipe(Socket source, Socket sink) {
        try {
            source.getInputStream().transferTo(sink.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            try {
                source.close();
                sink.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            if (path.startsWith("/media/")) {
                File file = backend.mediaFile(path.substring("/media/".length()));
                byte[] uploaded = backend.uploadedFile(path.substring("/media/".length()));
                if (uploaded != null) {
                    send(ex, 200, "application/octet-stream", uploaded);
                } else if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream",
                            Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (path.equals("/h5/album")) {
                send(ex, 200, "text/html; charset=utf-8", backend.albumPage(query).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Backend.Request req = new Backend.Request(ex.getRequestMethod(), path, query, form, body);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            req.authorization = auth == null ? "" : auth;
            String reply = backend.handle(req);
            if (reply == null) {
                send(ex, 404, "application/json", Json.fail(404, "no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.fail(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** name=value pairs, decoded; the first value of a repeated name counts, as OkHttp reads it. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(name, value);
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("devserver.port", 8860);
        DevServer dev = start(port);
        System.out.println("Development server on " + dev.baseUrl() + ", upload hosts on " + dev.uploadHost());
        System.out.println("Point the app at it: prefs DEBUG_INSTANCE=true and DEBUG_API_URL=" + dev.baseUrl()
                + "; cached start config (app_url_config) service_base_url=" + dev.baseUrl() + "/mfx");
        Thread.currentThread().join();
    }
}
