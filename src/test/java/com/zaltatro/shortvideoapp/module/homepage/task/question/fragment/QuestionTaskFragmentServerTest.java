/*
 * Two tests on the Quiz tab, each against its own dev server, with the choreographer paused so
 * time passes only through looper idling. The first signs in, grants storage, builds
 * MainFrameActivity, and fakes the running tasks so ActivityManager reports this app on top. It
 * then clicks the parent of the view labelled "Quiz" and waits for uj to read "00:03". The second
 * opens the main frame on Quiz through openMainFrameOn without signing in, clicks b6u, and checks
 * the SVFragContainerActivity that starts.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The Quiz tab of a signed-in user: the watch time counts the seconds the app has been in the foreground.
 * Its "Quizzes" zone opens the quiz category's page under its own header only.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTaskFragmentServerTest {
    /**
     * Assigned by each test; tearDown stops it.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theWatchTimeCountsSeconds() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        // Replaces the user info the login left with an empty one.
        LoginSession.setUserInfo(new LoginUserInfo());
        // The person has allowed storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        Activity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The device: the app is the top task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        task.baseActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ArrayList<View> quiz = new ArrayList<>();
        // findViewsWithText appends on every poll, so quiz may hold repeats; only its first entry
        // is used.
        AppAtDevServer.await(() -> {
            main.getWindow().getDecorView().findViewsWithText(quiz, "Quiz", View.FIND_VIEWS_WITH_TEXT);
            return !quiz.isEmpty();
        });
        ((View) quiz.get(0).getParent()).performClick();

        // uj exists only after the tab's fragment loads, so it is checked for null before its text
        // is read.
        AppAtDevServer.await(() -> main.findViewById(R.id.uj) != null
                && "00:03".contentEquals(((TextView) main.findViewById(R.id.uj)).getText()));
        assertEquals("00:03", ((TextView) main.findViewById(R.id.uj)).getText().toString());
    }

    @Test
    public void theQuizzesZoneOpensWithoutTheContainersTitleBar() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // Nothing in this test signs in; the page opens for a signed-out user.
        Activity main = AppAtDevServer.openMainFrameOn("Quiz");
        AppAtDevServer.await(() -> main.findViewById(R.id.b6u) != null && main.findViewById(R.id.b6u).isShown());
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.b6u).performClick();
        // b6u's click is recorded by the shadow, and the page is built from that intent.
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("Nursery rhymes", ((TextView) page.findViewById(R.id.a02)).getText().toString());
        assertFalse(page.findViewById(R.id.ca).isShown());
    }
}
