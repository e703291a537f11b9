/*
 * Robolectric tests of the data-collection SDK's upload path: events and crash reports are cached
 * through the CacheManager singleton, then sent by DataCollector.flush to a LocalServer whose URLs
 * setUp writes into SdkConfig. The tests read what arrived with server.next(). They treat the
 * cache key emptying afterwards, polled by waitForEmptyCache, as proof that the upload was
 * accepted, and a refused upload must leave the entry behind. Two tests instead launch the real
 * app against a DevServer through AppAtDevServer and read the events and crash reports it
 * recorded. Shared static state is reset in setUp and restored in tearDown: the cache and the
 * default uncaught-exception handler.
 */
package com.zaltatro.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zaltatro.coolchild.R;

import com.zaltatro.apmlib.LocalServer;
import com.zaltatro.datacollect.base.cache.CacheManager;
import com.zaltatro.datacollect.bi.use.PageTracker;
import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {
    /**
     * A fresh local server per test; its url() is the prefix of both upload endpoints, and next()
     * yields one received request with its path, query and body.
     */
    private LocalServer server;
    /**
     * The default handler from before the test; SDK init and the app install their own, and
     * tearDown puts this one back so one test's crash handler doesn't catch another test's crash.
     */
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Set before any init or flush so that both uploads go to the local server; url() ends in
        // a slash, since the hits arrive with the paths /bi and /crash.
        SdkConfig.eventUrl = server.url() + "bi";
        SdkConfig.crashUrl = server.url() + "crash";
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // The cache outlives a test (a singleton): start each one empty.
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // Keys "1" and "3" are the ones the BI tests and the crash test read; removing everything
        // load returns for a key leaves it empty, so later size checks count only this test's
        // entries.
        CacheManager.getInstance().remove(CacheManager.getInstance().load("1", ""));
        CacheManager.getInstance().remove(CacheManager.getInstance().load("3", ""));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        server.close();
    }

    /**
     * Polls every 50 ms, up to 100 times (about 5 s), because entries leave the cache
     * asynchronously after the server accepts the batch; the final assert fails if any entry is
     * still there.
     */
    private static void waitForEmptyCache(String saveKey) throws InterruptedException {
        for (int i = 0; i < 100 && !CacheManager.getInstance().load(saveKey, "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(CacheManager.getInstance().load(saveKey, "").isEmpty());
    }

    @Test
    public void launcherSendsTheStartEventToTheDevelopmentServerUnderTheAppsChannel() throws Exception {
        // Returns only once the app has started again and fetched its config from the dev server,
        // so the launch below sends its events there.
        DevServer dev = AppAtDevServer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
            Robolectric.buildActivity(SplashActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Agrees to the privacy consent shown on this launch; the start event is expected only
            // after it.
            ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
            // await returns quietly after about 10 s, so a missing event surfaces as an exception
            // at get(0) below.
            AppAtDevServer.await(() -> !dev.biEvents().isEmpty());
            JsonObject start = dev.biEvents().get(0);
            // The first event must carry id 1 and, as a string, the channel id the app reports
            // through AppManager.
            assertEquals(1, start.get("id").getAsInt());
            assertEquals(String.valueOf(AppManager.getChannelId()), start.get("channel").getAsString());
            // The event kept under key "1" must be removed once the dev server has taken it.
            waitForEmptyCache("1");
        } finally {
            // Stopped in finally, so a failing test still clears the session and the config that
            // point at this server.
            AppAtDevServer.stop(dev);
        }
    }

    @Test
    public void aCrashAfterTheLauncherWasOpenedTwiceInOneProcessReachesTheServerOnce() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        DevServer dev = AppAtDevServer.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
            // Twice in one process: the launcher, the main frame, and out by back.
            for (int launch = 0; launch < 2; launch++) {
                ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
                // The consent is answered only on the first launch; the second launch in the same
                // process is expected to go straight on to the main frame.
                if (launch == 0) {
                    AppAtDevServer.await(() -> ShadowDialog.getLatestDialog() != null);
                    ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
                }
                // peek waits for the intent without taking it; getNextStartedActivity then takes
                // it, and the main frame is built from it as the system would start it.
                AppAtDevServer.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
                Intent next = shadowOf(splash.get()).getNextStartedActivity();
                // The splash is taken through to destroy before the main frame is set up, as it is
                // when it hands over.
                splash.pause().stop().destroy();
                ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class, next).setup();
                // On the Home feed, whose player hints at swiping on the first back.
                ArrayList<View> home = new ArrayList<>();
                AppAtDevServer.await(() -> {
                    // findViewsWithText appends on every poll, so the list may hold repeats; only
                    // whether it is empty matters here.
                    main.get().getWindow().getDecorView().findViewsWithText(home, "Home", View.FIND_VIEWS_WITH_TEXT);
                    return !home.isEmpty();
                });
                ((View) home.get(0).getParent()).performClick();
                // The view R.id.b4q appearing marks the Home feed as shown before back is pressed.
                AppAtDevServer.await(() -> main.get().findViewById(R.id.b4q) != null);
                // Back is pressed at most three times, each press a down and an up followed by 100
                // ms of main-looper time, stopping once the activity is finishing; the assert
                // below fails if three presses don't close it.
                for (int i = 0; i < 3 && !main.get().isFinishing(); i++) {
                    main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                }
                assertTrue(main.get().isFinishing());
                main.pause().stop().destroy();
            }
            // A crash, handed on as the runtime does; the next start sends what was kept.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // This third start is the next launch, which must send the crash the handler kept.
            Robolectric.buildActivity(SplashActivity.class).setup();
            AppAtDevServer.await(() -> !dev.crashReports().isEmpty());
            // Waits half a second past the first report, so a second upload of the same crash
            // would have arrived and made the count 2.
            Thread.sleep(500);
            assertEquals(1, dev.crashReports().size());
        } finally {
            AppAtDevServer.stop(dev);
        }
    }

    @Test
    public void pageDurationIsCachedThenFlushedAsBiBatch() throws Exception {
        // The first argument is the app id, which the upload's query must carry as appid=3090.
        DataCollectSdk.init(RuntimeEnvironment.getApplication(), "3090", "1001");
        PageTracker.getInstance().reportPageDuration("5", 1200);

        // flush sends the cached batch; the assertNotNull below catches the case where no request
        // reached the server.
        DataCollector.getInstance().flush();
        LocalServer.Hit hit = server.next();
        assertNotNull(hit);
        assertEquals("/bi", hit.path);
        assertTrue(hit.query.contains("appid=3090"));
        // ISO-8859-1 maps each byte to one char, so the ASCII fragments below are found whatever
        // the body's encoding.
        String body = new String(hit.body, StandardCharsets.ISO_8859_1);
        // The page duration goes out as event id 1014 with the page, and with the duration as the
        // JSON string "1200".
        assertTrue(body, body.contains("\"id\":1014"));
        assertTrue(body, body.contains("\"page\":\"5\""));
        assertTrue(body, body.contains("\"value\":\"1200\""));
        waitForEmptyCache("1");
    }

    @Test
    public void uncaughtCrashIsKeptAndSentCompressedOnTheNextFlush() throws Exception {
        AtomicReference<Throwable> before = new AtomicReference<>();
        // A prior handler is set before init, so the test can check that the SDK hands crashes on
        // to it rather than replacing it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> before.set(e));
        DataCollectSdk.init(RuntimeEnvironment.getApplication(), "3090", "1001");
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the installed handler directly, as the runtime would on an uncaught exception,
        // without ending the test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The handler installed before still gets the crash.
        assertSame(crash, before.get());

        DataCollector.getInstance().flush();
        LocalServer.Hit hit = server.next();
        assertNotNull(hit);
        assertEquals("/crash", hit.path);
        // The crash body is zlib-compressed: a default Inflater expects the zlib header, and the
        // loop inflates 4 KB at a time until the stream ends.
        Inflater inflater = new Inflater();
        inflater.setInput(hit.body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        String batch = out.toString("UTF-8");
        // The decompressed batch starts with the tab-separated fields "4" and "1" and holds the
        // exception's toString line.
        assertTrue(batch, batch.startsWith("4\t1\t"));
        assertTrue(batch, batch.contains("java.lang.IllegalStateException: boom"));
        waitForEmptyCache("3");
    }

    @Test
    public void refusedBatchStaysCachedForTheNextFlush() throws Exception {
        // Every reply now carries status 0, which the SDK must not take as acceptance, so the
        // event stays cached.
        server.answer = "{\"status\":0}";
        DataCollectSdk.init(RuntimeEnvironment.getApplication(), "3090", "1001");
        PageTracker.getInstance().reportPageDuration("7", 10);
        DataCollector.getInstance().flush();
        assertNotNull(server.next());
        // The reply is handled asynchronously; 200 ms lets that finish before the cache is read.
        Thread.sleep(200);
        // Exactly one entry: setUp emptied key "1", so only this test's page duration is left.
        assertEquals(1, CacheManager.getInstance().load("1", "").size());
    }
}
