/*
 * Opens SVMineCommentListFragment for a signed-in user with no received comments and waits until
 * its empty-state action shows. It then taps that action and checks that
 * FxShortVideoRecorderActivity is the next activity started. Camera, audio and storage permissions
 * are granted up front. DynamicResManager's ready flag is forced on only around the tap and reset
 * in finally, because the singleton keeps it for later tests.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.dynamicres.download.DynamicResManager;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A person's own empty "received comments" list offers its record button, which opens the recorder. */
@RunWith(RobolectricTestRunner.class)
public class SVMineCommentListServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theEmptyOwnListsRecordButtonOpensTheRecorder() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment is started from a bare Activity, and the page is then built from the intent
        // that start produced.
        SVFragContainerActivity.startFragmentWithTitle(home, SVMineCommentListFragment.class, "收到的评论",
                SVMineHomeNestScrollFragment.createArguments(1003, 1));
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View record = page.findViewById(R.id.sv_empty_action);
        // isShown needs the view and every ancestor visible, so this waits for the list to settle
        // into its empty state, not merely for the view to exist.
        AppAtDevServer.await(record::isShown);
        assertTrue(record.isShown());

        // The resource packs come from a host the development server doesn't serve: taken as loaded.
        Field ready = DynamicResManager.class.getDeclaredField("ready");
        ready.setAccessible(true);
        ready.set(DynamicResManager.getInstance(), true);
        // The page drops taps within 1 s of the last one (a device clock is far past that).
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            record.performClick();
            // peek leaves the intent queued, so getNextStartedActivity below can pop and inspect
            // it.
            AppAtDevServer.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        } finally {
            // Runs even when the click or the wait throws, so the forced flag never carries into
            // another test.
            ready.set(DynamicResManager.getInstance(), false);
        }
        Intent next = shadowOf(page).getNextStartedActivity();
        // Only the started component's class name is compared, not its extras.
        assertEquals(FxShortVideoRecorderActivity.class.getName(), next.getComponent().getClassName());
    }
}
