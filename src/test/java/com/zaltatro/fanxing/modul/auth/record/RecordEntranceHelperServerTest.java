/*
 * Follows RecordEntranceHelper links end to end against the development server. Each test starts
 * the server, logs in and builds a bare BaseActivity as the host. It opens a link through open and
 * builds the activity from the intent that was started. The duet test clears ShootBanManager
 * first. The topic test grants recording permissions and marks DynamicResManager ready by
 * reflection for the call only. open polls the looper until the helper starts an activity or gives
 * up.
 */
package com.zaltatro.fanxing.modul.auth.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShootBanManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A duet link ({"type":"4","costarVideoId":...}) for a signed-in user fetches the duet from the
 * development server and opens the duet start with its two parts; a record link with a topicId
 * fetches the topic and opens the recorder with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEntranceHelperServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aDuetLinkOpensTheDuetStart() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000001");
        // A new run: neither the entrance switches nor the user's settings have loaded yet.
        ShootBanManager.getInstance().clearAll();
        Activity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The duet link must start SVFragContainerActivity, and both R.id.b3p and R.id.b3s must be
        // shown once it is built.
        Intent start = open(new RecordEntranceHelper(main), main, "{\"type\":\"4\",\"costarVideoId\":\"5005\"}");
        assertEquals(SVFragContainerActivity.class.getName(), start.getComponent().getClassName());
        Activity duet = Robolectric.buildActivity(SVFragContainerActivity.class, start).setup().get();
        assertTrue(duet.findViewById(R.id.b3p).isShown());
        assertTrue(duet.findViewById(R.id.b3s).isShown());
    }

    @Test
    public void aTopicLinkOpensTheRecorderWithTheTopic() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // The resource packs come from a host the development server doesn't serve: taken as loaded.
        Field ready = DynamicResManager.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(DynamicResManager.getInstance(), true);
        Activity main = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Intent start;
        try {
            start = open(new RecordEntranceHelper(main), main, "{\"topicId\":\"3001\",\"audioId\":\"7001\"}");
        } finally {
            ready.set(DynamicResManager.getInstance(), false);
        }
        assertEquals(FxShortVideoRecorderActivity.class.getName(), start.getComponent().getClassName());
        // key_topic carries the fetched topic, whose title and single audio entry must match what
        // the server returns for topic 3001.
        VideoTopicExtraInfoEntity topic = start.getParcelableExtra("key_topic");
        assertEquals("Sing along", topic.getTitle());
        assertEquals(1, topic.getAudioInfoList().size());
    }

    /** Opens the link once, the first of the run: its check loads the entrance switches and the user's settings, then goes on. */
    private static Intent open(RecordEntranceHelper helper, Activity main, String link) throws InterruptedException {
        helper.openRecordFromExtra(link, null, 0);
        // Runs up to 100 rounds. Each round idles the main looper by 100 ms of clock time and
        // sleeps 20 ms of real time so background work can post back. That is at most about 2 s of
        // real waiting, after which getNextStartedActivity may still return null.
        for (int t = 0; t < 100 && shadowOf(main).peekNextStartedActivity() == null; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
