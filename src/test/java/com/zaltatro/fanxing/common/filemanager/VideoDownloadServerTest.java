package com.zaltatro.fanxing.common.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;

import java.io.File;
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
        Application app = RuntimeEnvironment.getApplication();
        List<DownloadItem> done = new ArrayList<>();
        DownloadManager2.getInstance(app).addListener(new DownloadManager2.DownloadListener2() {
            @Override
            public void onItemUpdated(DownloadItem item) {
                if (item.getState() == 1) {
                    done.add(item);
                }
            }

            @Override
            public void onItemRemoved(String hash) {
            }
        });
        File dir = new File(app.getCacheDir(), "Camera");
        DownloadService.startVideoTask(app, server.baseUrl() + "/media/cover.png", "v5002", dir.getPath(), 1);
        Intent task = shadowOf(app).getNextStartedService();
        while (!"com.zaltatro.fanxing.ACTION_DOWNLOAD_VIDEO_TASK".equals(task.getAction())) {
            task = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(DownloadService.class, task).create().startCommand(0, 1);
        AppAtDevServer.await(() -> !done.isEmpty());

        assertEquals("v5002", done.get(0).getHash());
        assertTrue(new File(done.get(0).getPath()).length() > 0);
        assertEquals(new File(done.get(0).getPath()).length(), done.get(0).getSize());
    }
}
