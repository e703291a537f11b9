/*
 * Robolectric tests that run the publish chain's upload tasks on a worker thread against the
 * development server over HTTPS. setUp points the JVM's trust store at the server's certificate,
 * maps the fixed upload host names to the server through the ACK host cache, and sets
 * UploadManager up. tearDown restores the cache and the trust properties. run() creates each named
 * task with UploadTaskCreator and a Steps listener, which records every progress step and error
 * code into the shared lists that the tests check afterwards. session() writes the video and cover
 * files the tasks read.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.net.ApiRequests;
import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadListener;
import com.zaltatro.shortvideo.common.task.Task;
import com.zaltatro.shortvideo.common.upload.UploadManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoListDataBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload steps of the publish chain (UploadTaskCreator's tasks on the upload worker, with
 * UploadManager on UploadTask2 as the main frame sets it up) against the development server: the
 * cover in one request, the video by authorization, initiate, parts and complete, then the save.
 * The fixed https upload hosts reach the server through the app's ACK host cache; the JVM trusts
 * the server's development certificate (set here for this class alone: in a whole run an earlier
 * test has built the default SSL context, so surefire's argLine names the same store).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskServerTest {
    /**
     * The system property names whose values this class replaces, in the order used by the trust
     * array.
     */
    private static final String[] TRUST = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
    /**
     * Values saved before setUp changes them; null means the property was unset.
     */
    private final String[] trust = new String[TRUST.length];
    private DevServer server;
    /**
     * Synchronized because the listener is called from the worker thread while the test thread
     * reads the list.
     */
    private final List<Integer> steps = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> errors = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < TRUST.length; i++) {
            trust[i] = System.getProperty(TRUST[i]);
        }
        // A relative path, so the tests must run with the module directory as the working
        // directory.
        System.setProperty(TRUST[0], new File("stubs/com/zaltatro/devserver/data/devserver.p12").getAbsolutePath());
        System.setProperty(TRUST[1], "devserver");
        server = AppAtDevServer.start();
        // The server must be running before its upload host is known. Version 1 is the cache
        // version the entries carry.
        setHosts(1, server.uploadHost());
        // UploadManager is set up with UploadTask2, matching the main frame's setup.
        UploadManager.getInstance().init(RuntimeEnvironment.getApplication(), new UploadTask2());
    }

    @After
    public void tearDown() throws Exception {
        // Replaces the entries with version 2 and an empty host list, so later tests don't reach
        // the stopped server.
        setHosts(2);
        AppAtDevServer.stop(server);
        for (int i = 0; i < TRUST.length; i++) {
            // System.setProperty throws on a null value, so a property that was unset before is
            // cleared instead.
            if (trust[i] == null) {
                System.clearProperty(TRUST[i]);
            } else {
                System.setProperty(TRUST[i], trust[i]);
            }
        }
    }

    private void setHosts(int version, String... hosts) {
        // Called only for its first-use setup before the cache is written. Its result is not used.
        AckManager.getInstance();
        // Both upload host names get the same host list under the "wifi" network key.
        AckCacheManager.getInstance().update("wifi", Arrays.asList(
                new DnsHostConfig("bigupload.example", version, Arrays.asList(hosts)),
                new DnsHostConfig("upload.example", version, Arrays.asList(hosts))), null, true, null, null);
        // Reloads the cached entries for "wifi" so the new hosts take effect.
        HostConfigSource.loadCachedHosts("wifi");
    }

    private RecordSession session() throws Exception {
        RecordSession session = new RecordSession();
        // The video is 1300 × 1024 = 1,331,200 bytes. The fixed seed 7 makes the bytes the same on
        // every run.
        byte[] video = new byte[1300 * 1024];
        new Random(7).nextBytes(video);
        Files.write(new File(session.getConvertPath()).toPath(), video);
        // The cover is the video's first 4096 bytes, which the test later compares with what the
        // server serves.
        Files.write(new File(session.getGifCover()).toPath(), Arrays.copyOf(video, 4096));
        session.setVideoTitle("my first song");
        // 15900 ms.
        session.setVideoDuration(15900);
        return session;
    }

    /** Runs the named tasks in turn on a worker thread, as the chain does; false at the first that fails. */
    private boolean run(RecordSession session, String... names) throws Exception {
        UploadTaskCreator creator = new UploadTaskCreator(session, new Steps());
        // An array so the lambda can write the result.
        boolean[] ok = {true};
        Thread worker = new Thread(() -> {
            try {
                for (String name : names) {
                    // Once a task fails, the later tasks are skipped, as the chain stops at a
                    // failure.
                    if (ok[0]) {
                        ok[0] = creator.create(name).execute();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ok[0] = false;
            }
        });
        worker.start();
        // Waits at most 60 seconds for the worker.
        worker.join(60000);
        return ok[0];
    }

    @Test
    public void coverAndVideoPartsUploadAndTheSavedWorkShowsInTheUsersList() throws Exception {
        // An account is signed in for the upload authorization.
        AppAtDevServer.logIn(server, "13800000002");
        RecordSession session = session();

        assertTrue(run(session, "UploadVideoCoverTask", "UploadVideoTask", "PublishTask"));
        // Each of these step codes must have been reported at least once.
        assertTrue(steps.containsAll(Arrays.asList(32772, 32773, 32775, 32776)));
        // None of the reported steps may have the 0x4000 bit set.
        assertTrue(steps.stream().noneMatch(s -> (s & 0x4000) != 0));

        List<OpusInfo> works = new ArrayList<>();
        // Page 1 with 30 per page of the signed-in user's videos, so the new work is the first
        // entry.
        ApiRequests.getUserVideos(LoginSession.getUserId(), 1, 30, new ResponseCallback<BaseResponse<VideoListDataBean>>() {
            @Override
            public void onSuccess(BaseResponse<VideoListDataBean> obj) {
                works.addAll(obj.data.list);
            }
        });
        AppAtDevServer.await(() -> !works.isEmpty());
        assertEquals("my first song", works.get(0).title);
        // The saved work's filename must equal the URL the upload stored in the session.
        assertEquals(session.getVideoFileUrl(), works.get(0).filename);
        assertTrue(session.getVideoFileUrl().endsWith(".mp4"));
        // The cover is fetched from the saved work's gif URL, and its bytes must equal the cover
        // file that was written.
        try (InputStream cover = new URL(works.get(0).gif).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(session.getGifCover()).toPath()), cover.readAllBytes());
        }
    }

    @Test
    public void signedOutTheAuthorizationIsRefusedAndNothingIsSent() throws Exception {
        // No logIn call, so the upload runs signed out.
        RecordSession session = session();

        assertFalse(run(session, "UploadVideoTask"));
        // Only step 16388 is reported, with error code -1, and the session gets no video URL.
        assertEquals(Collections.singletonList(16388), steps);
        assertEquals(Collections.singletonList(-1), errors);
        assertEquals(null, session.getVideoFileUrl());
    }

    /**
     * Records each step only once, in first-seen order. Error codes are recorded on every call
     * that carries one, so repeats stay. The other callbacks are not checked.
     */
    private class Steps implements UploadListener {
        @Override
        public boolean isStepEnabled() {
            // Returns true so progress steps are reported to onProgress.
            return true;
        }

        @Override
        public void onProgress(int step, int subProgress, Bundle extra) {
            if (!steps.contains(step)) {
                steps.add(step);
            }
            // Only calls whose extra carries an "errorCode" key add to errors. A null extra adds
            // nothing.
            if (extra != null && extra.containsKey("errorCode")) {
                errors.add(extra.getInt("errorCode"));
            }
        }

        @Override
        public void onTaskUpdate(Task task) {
        }

        @Override
        public void onTaskStart(Task task) {
        }

        @Override
        public void onTaskFinish(Task task) {
        }

        @Override
        public <T> void onError(T data, int type) {
        }

        @Override
        public void initApm() {
        }

        @Override
        public void clearApmState() {
        }

        @Override
        public void onRetry(int count) {
        }
    }
}
