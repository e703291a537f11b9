/*
 * Runs a video download end to end against the development server. A DownloadManager2 listener is
 * registered first and collects items whose state is 1. DownloadService is then asked to queue a
 * video task into the app cache's "Camera" directory, and the queued service intent is run by hand
 * through Robolectric. The test waits until the listener has an item. Each test checks the item
 * that finished. tearDown removes the "v5002" download record and then stops the server.
 */
package com.zaltatro.fanxing.common.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video saved from the share panel (DownloadService's video task) downloads from the server and
 * DownloadManager2's listeners learn it finished, with its path and size.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        // The download table is one database for the whole run.
        new DownloadDao(RuntimeEnvironment.getApplication()).deleteRecord("v5002");
        AppAtDevServer.stop(server);
    }

    @Test
    public void listenersLearnTheDownloadFinished() throws Exception {
        server = AppAtDevServer.start();
        DownloadItem item = saveVideo(server.baseUrl() + "/media/cover.png");

        assertEquals("v5002", item.getHash());
        // A positive length shows that bytes were really written, so the size check on the next
        // line cannot pass as 0 equals 0.
        assertTrue(new File(item.getPath()).length() > 0);
        assertEquals(new File(item.getPath()).length(), item.getSize());
    }

    /** A part left from an earlier try, and the server sends the whole file again (200). */
    @Test
    public void aPartLeftFromAnEarlierTryGivesTheServersFile() throws Exception {
        server = AppAtDevServer.start();
        String url = server.baseUrl() + "/media/cover.png";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera");
        dir.mkdirs();
        // Places three bytes where the part file for this URL lives, named from the URL's MD5 plus
        // ".png.temp". The assertion below needs the finished file to match the stub exactly, so
        // these bytes must not survive at the start of the file.
        Files.write(new File(dir, Md5Utils.getMd5(url) + ".png.temp").toPath(), new byte[] {1, 2, 3});
        DownloadItem item = saveVideo(url);

        // The expected bytes are read from the stub at the matching path under stubs/, relative to
        // the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/zaltatro/devserver/data/media/cover.png")),
                Files.readAllBytes(Paths.get(item.getPath())));
    }

    /** Runs the share panel's video task for url; returns the item the listeners learn finished. */
    private DownloadItem saveVideo(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Filled on whatever thread calls the listener, and polled by await below.
        List<DownloadItem> done = new ArrayList<>();
        // Registered before the task starts, so the update that reports the finish cannot be
        // missed.
        DownloadManager2.getInstance(app).addListener(new DownloadManager2.DownloadListener2() {
            @Override
            public void onItemUpdated(DownloadItem item) {
                // Only state 1 is kept; other updates to the same item, such as progress, are
                // ignored.
                if (item.getState() == 1) {
                    done.add(item);
                }
            }

            @Override
            public void onItemRemoved(String hash) {
            }
        });
        File dir = new File(app.getCacheDir(), "Camera");
        DownloadService.startVideoTask(app, url, "v5002", dir.getPath(), 1);
        // Under Robolectric startVideoTask only records the intent. This loop pops started
        // services until it reaches the video-task action, skipping any other services started
        // earlier.
        Intent task = shadowOf(app).getNextStartedService();
        while (!"com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK".equals(task.getAction())) {
            task = shadowOf(app).getNextStartedService();
        }
        // create() followed by startCommand(flags 0, startId 1) runs onStartCommand with the
        // intent, and that is what begins the download.
        Robolectric.buildService(DownloadService.class, task).create().startCommand(0, 1);
        // Blocks until the listener has recorded a finished item, so done.get(0) below has
        // something to return.
        AppAtDevServer.await(() -> !done.isEmpty());
        return done.get(0);
    }
}
