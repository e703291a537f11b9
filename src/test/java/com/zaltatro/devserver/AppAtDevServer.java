/*
 * Drives the app under Robolectric against a local DevServer. Setup runs in a fixed order:
 * pointAppAt writes the signed API's debug settings and clears the cached services, then
 * Application.onCreate runs again so that its start fetches endpoint URLs from the server, and
 * await advances the main looper until a condition holds. The UI helpers open the launcher, pass
 * the consent and tap a bottom tab. logIn and publish, with their private request builders, talk
 * to the server directly over HTTP as another client would. Everything touched is static and
 * shared across tests (preferences, the session, ServiceLocator fields, the FxConfigManager
 * singleton), which is why stop resets it.
 */
package com.zaltatro.devserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.player.kugouplayer.PlayerCrypto;
import com.zaltatro.common.util.AesCipher;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.protocol.FxConfigManager;
import com.zaltatro.fanxing.core.protocol.FxEndpointKeys;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.privacy.PrivacyDialog;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the development server and points the app at it through its own settings: the debug
 * switch and base URL of the signed API, then the per-endpoint URLs that the app's start fetches.
 */
public final class AppAtDevServer {
    private AppAtDevServer() {
    }

    /**
     * Returns only after the app's config points at the new server.
     */
    public static DevServer start() throws Exception {
        return startAppAt(DevServer.start(0));
    }

    /** Points the app at the server and starts the app again, whose start fetches the config. */
    public static DevServer startAppAt(DevServer server) throws Exception {
        // Must run before onCreate, because the restarted app reads the debug settings written
        // here.
        pointAppAt(server);
        // The app started before these settings: it starts again, and its start fetches the config.
        RuntimeEnvironment.getApplication().onCreate();
        // A videoLike URL that starts with the server's base URL shows that the fetched config has
        // replaced the defaults; await gives up quietly after 10 s, so a config that never arrives
        // is seen only by later steps.
        await(() -> FxConfigManager.getInstance().getString(FxEndpointKeys.videoLike).startsWith(server.baseUrl()));
        return server;
    }

    /** Starts the server on a copy of its data set with count more videos, named "Counting game n". */
    public static DevServer startWithCountingGames(int count) throws Exception {
        // Copies only the plain files of the stub data set into a temp directory, then rewrites
        // videos.json there from the source with count entries appended; with count 2 they get ids
        // "8001" and "8002", titles "Counting game 1" and "Counting game 2", and kugou_id 1001.
        Path data = Files.createTempDirectory("devserver");
        File source = new File("stubs/com/zaltatro/devserver/data");
        for (File f : source.listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), data.resolve(f.getName()));
            }
        }
        JsonArray videos = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(source.getPath(), "videos.json")), StandardCharsets.UTF_8)).getAsJsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", String.valueOf(8000 + i));
            v.addProperty("title", "Counting game " + i);
            v.addProperty("kugou_id", 1001);
            videos.add(v);
        }
        Files.write(data.resolve("videos.json"), videos.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set only around DevServer.start and cleared in finally, so the server
        // must read its data directory while starting; the server is returned without the app
        // pointed at it, which startAppAt does.
        System.setProperty("devserver.data", data.toString());
        try {
            return DevServer.start(0);
        } finally {
            System.clearProperty("devserver.data");
        }
    }

    /** Points the app's signed API at the server by the debug settings, signed out, with fresh API services. */
    public static void pointAppAt(DevServer server) throws Exception {
        // The delegate only supplies the Robolectric application, so AppManager.getApplication
        // works without the app's own delegate.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // The debug switch and base URL go into preferences before initClient, which sets up the
        // signed client that is to use them.
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_INSTANCE", true);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_API_URL", server.baseUrl());
        // Signed out, so no token from an earlier test is sent to this server.
        LoginSession.clearSession();
        SignedApiClient.initClient();
        // ServiceLocator keeps the services it built for an earlier test's server.
        for (String name : new String[]{"schoolApi", "shortVideoApi", "questionApi", "searchApi"}) {
            // The names must match ServiceLocator's static fields; a missing one throws
            // NoSuchFieldException and the setup fails.
            Field field = ServiceLocator.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Lists the server in the app's ACK host cache for each host the code writes in full (README):
     * the plain ones at its base port, the https ones at its upload port.
     */
    public static void listHosts(DevServer server) {
        String plain = server.baseUrl().substring("http://".length());
        List<DnsHostConfig> hosts = new ArrayList<>();
        for (String host : new String[]{"mobile-api.example", "userinfo.user.example", "tracker.example",
                "verifycode.service.example", "image.upload.app.example", "api.example"}) {
            hosts.add(new DnsHostConfig(host, 1, Arrays.asList(plain)));
        }
        for (String host : new String[]{"config.example", "short-video.example", "bigupload.example",
                "upload.example", "update.user.app.example"}) {
            // These hosts are served by uploadHost() instead of the base address.
            hosts.add(new DnsHostConfig(host, 1, Arrays.asList(server.uploadHost())));
        }
        // Called only for its side effect, so the manager exists before its host cache is written.
        AckManager.getInstance();
        // The hosts are stored under the network key "wifi" and read back under the same key; a
        // different key on either line would leave the app without them.
        AckCacheManager.getInstance().update("wifi", hosts, null, true, null, null);
        HostConfigSource.loadCachedHosts("wifi");
    }

    /** Stops the server, signs out and drops the endpoint URLs it handed out, so later tests start from the defaults. */
    public static void stop(DevServer server) throws Exception {
        // Stops the server and then clears the session and the config; the shown callers run this
        // in finally so a failed test leaves nothing pointing at the server.
        server.stop();
        LoginSession.clearSession();
        resetConfig();
    }

    private static void resetConfig() throws Exception {
        // Nulls the singleton's static instance field, dropping the manager that holds this
        // server's endpoint URLs.
        Field field = FxConfigManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until done holds, for at most 10 s, a frame (16 ms of its clock) at a
     * time as a device's display does: with the Choreographer paused (a main frame is up), a window's
     * traversal, and the sync barrier it holds the queue with, waits for a frame.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each of the 500 rounds gives 16 ms of looper time plus a 20 ms real sleep, so background
        // threads have wall time to post their results; done is checked before each round, and on
        // timeout the method just returns.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
    }

    /**
     * The launcher as a person opens it, storage allowed in the system's permission screen: "Agree"
     * on its privacy consent, then the main frame it opens, and a tap on the bottom tab named.
     */
    public static Activity openMainFrameOn(String tab) throws Exception {
        return startMainFrameOn(tab).get();
    }

    /** As openMainFrameOn, the main frame's controller, which can take it on through its life (the app left). */
    public static ActivityController<MainFrameActivity> startMainFrameOn(String tab) throws Exception {
        // Storage is granted up front, so no permission request comes before the consent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The consent is asked until it is given.
        if (!PrivacyDialog.isPrivacyAgreed(false)) {
            await(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
        }
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The intent the splash started is taken and used to build the main frame, as the system
        // would launch it.
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        Activity main = controller.get();
        ArrayList<View> found = new ArrayList<>();
        await(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any text containing tab, ignoring case; this keeps only
            // views whose text equals tab, and it casts every match to TextView.
            found.removeIf(v -> !tab.contentEquals(((TextView) v).getText()));
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        // The controller is returned so the caller can pause, stop and destroy the main frame
        // itself.
        return controller;
    }

    /** Verify-code login as the account requests send it; the code is the one the server "texted". */
    public static void logIn(DevServer server, String mobile) throws Exception {
        // The session takes the user id and token from the login reply, so the app's later
        // requests are made as this account.
        JsonObject data = signIn(server, mobile);
        LoginSession.setLoginInfo(data.get("userid").getAsLong(), data.get("token").getAsString(), null);
    }

    private static JsonObject signIn(DevServer server, String mobile) throws Exception {
        // The same map is sent twice: first with only the mobile, then with the code the server
        // recorded for it added.
        Map<String, Object> block = new HashMap<>();
        block.put("mobile", mobile);
        // The send-code request carries the block AES-encrypted with the app key in field p; the
        // login request carries it through PlayerCrypto in field p2.
        post(server, "/v3/send_mobile_code", mobile, "p", AesCipher.encryptString(new org.json.JSONObject(block).toString(), "YOUR_APP_KEY"));
        block.put("code", server.sentCode(mobile));
        // Returns the reply's data object, which holds userid and token.
        return post(server, "/v4/login_by_verifycode", mobile, "p2", PlayerCrypto.encrypt(block)).getAsJsonObject("data");
    }

    /** The account of mobile publishes a work from another device: upload authorization, the file, the save. */
    public static void publish(DevServer server, String mobile, String title) throws Exception {
        // Signs in separately and never touches LoginSession, so the app's own session stays as it
        // was.
        JsonObject user = signIn(server, mobile);
        String auth = api(server, user, "/v1/video/authorization", new JsonObject()).getAsJsonObject("data").get("authorization").getAsString();
        // nanoTime keeps the upload's file name distinct between publishes in one run.
        String file = "v" + System.nanoTime() + ".mp4";
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/upload?filename=" + file).openConnection();
        c.setRequestProperty("Authorization", auth);
        c.setRequestProperty("Content-Type", "video/mp4");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(Files.readAllBytes(Paths.get("stubs/com/zaltatro/devserver/data/media/video.mp4")));
        }
        // Reading the response completes the upload before the save refers to the file;
        // HttpURLConnection throws here on an error status.
        c.getInputStream().close();
        JsonObject work = new JsonObject();
        work.addProperty("filename", file);
        work.addProperty("title", title);
        api(server, user, "/v1/video/save", work);
    }

    /** A signed API request as the user: secret, the query's name=value in name order, the body, the secret. */
    private static JsonObject api(DevServer server, JsonObject user, String path, JsonObject body) throws Exception {
        // clienttime, kugou_id and token are already in name order, which the signature needs; any
        // new parameter must go in its sorted place.
        String query = "clienttime=" + System.currentTimeMillis() / 1000 + "&kugou_id=" + user.get("userid").getAsLong()
                + "&token=" + user.get("token").getAsString();
        // MD5 of the secret, the query with its ampersands removed, the JSON body and the secret
        // again; for clienttime=1&kugou_id=2&token=t the middle part is
        // clienttime=1kugou_id=2token=t. The body text hashed is the same text that is sent below.
        String signature = Md5Utils.md5(Signatures.API_SECRET + query.replace("&", "") + body + Signatures.API_SECRET);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query + "&signature=" + signature).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject post(DevServer server, String path, String mobile, String name, String value) throws Exception {
        // One timestamp feeds both clienttime and the key, so the server can recompute the key
        // from the body.
        long time = System.currentTimeMillis() / 1000;
        JsonObject body = new JsonObject();
        body.addProperty("appid", 3200);
        body.addProperty("clientver", 23000);
        body.addProperty("clienttime", time);
        body.addProperty("mobile", mobile);
        body.addProperty("businessid", 5);
        body.addProperty(name, value);
        // The key is the MD5 of appid, the app key, clientver and the time, concatenated as text.
        body.addProperty("key", Md5Utils.md5("3200" + "YOUR_APP_KEY" + 23000 + time));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
