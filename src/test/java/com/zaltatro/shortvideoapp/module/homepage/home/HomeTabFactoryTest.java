/*
 * Reads the home tabs from HomeTabFactory before and after the development server starts and
 * checks that the fourth tab changes. A second test drives MainFrameActivity on its Home tab
 * through AppAtDevServer and answers the HomeHelper dialog. It then re-runs the application's
 * onCreate, opens Home again, and reads the ages the server recorded from feed requests. tearDown
 * stops the server only when a test started one.
 */
package com.zaltatro.shortvideoapp.module.homepage.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.home.helper.HomeHelper;
import com.zaltatro.shortvideoapp.module.homepage.task.question.fragment.QuestionTaskFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home tab bar: the fourth tab is the message centre until the server's first-task switch,
 * synced into the remote config, turns it into the quiz page; its Home tab asks for the child's
 * gender and age until they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFactoryTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            AppAtDevServer.stop(server);
        }
    }

    @Test
    public void theServersSwitchTurnsTheMessageTabIntoTheQuizTab() throws Exception {
        // AppManager's delegate is replaced with one that returns the test application, so code
        // that reaches the application through AppManager runs here.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Before any server config, there are five tabs and the one at index 3 is the message
        // centre, with red-point key "message_center".
        List<FragTabClassifyEntity> tabs = HomeTabFactory.getHomeTabs();
        assertEquals(5, tabs.size());
        assertEquals(SVMsgHomeFragment.class, tabs.get(3).getFragClass());
        assertEquals("message_center", tabs.get(3).getRedPointConfig());

        // The app, pointed at the server, starts again and takes its config.
        server = AppAtDevServer.start();

        // The same call after the server starts reflects the synced config: index 3 now has id 6
        // and the quiz fragment.
        tabs = HomeTabFactory.getHomeTabs();
        assertEquals(5, tabs.size());
        assertEquals(6, tabs.get(3).getId());
        assertEquals(QuestionTaskFragment.class, tabs.get(3).getFragClass());
    }

    @Test
    public void theHomeCardsChoiceIsKeptAndTheNextFeedAsksForItsAge() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        ActivityController<MainFrameActivity> frame = AppAtDevServer.startMainFrameOn("Home");
        // The dialog comes from the Home tab after the server answers, so the test waits until the
        // latest shown dialog is a HomeHelper.
        AppAtDevServer.await(() -> ShadowDialog.getLatestDialog() instanceof HomeHelper);
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.sv_age_girl).performClick();
        ((NumberPicker) card.findViewById(R.id.sv_age_picker)).setValue(8);
        card.findViewById(R.id.sv_age_confirm).performClick();
        // Taking the first activity through pause, stop and destroy ends it, so the second start
        // is fresh.
        frame.pause().stop().destroy();

        // The next start: Home asks no more, and its feed asks for the age group of 8.
        int feeds = server.feedAges().size();
        // Re-running onCreate starts the app again on the same stored data and server.
        RuntimeEnvironment.getApplication().onCreate();
        frame = AppAtDevServer.startMainFrameOn("Home");
        AppAtDevServer.await(() -> server.feedAges().size() > feeds);
        // The first request after restart, at index feeds, carries age group "2" for the chosen
        // age 8.
        assertEquals("2", server.feedAges().get(feeds));
        // Exactly one HomeHelper dialog was ever shown, the first start's, so the second start
        // asked nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HomeHelper).count());
        frame.pause().stop().destroy();
    }
}
