package com.zaltatro.shortvideoapp.module.homepage.home;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;
import com.zaltatro.shortvideoapp.module.homepage.task.question.fragment.QuestionTaskFragment;
import com.zaltatro.shortvideoapp.module.msgcenter.ui.SVMsgHomeFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tab bar: the fourth tab is the message centre until the server's first-task switch,
 * synced into the remote config, turns it into the quiz page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabFactoryTest {
    private DevServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theServersSwitchTurnsTheMessageTabIntoTheQuizTab() throws Exception {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        List<FragTabClassifyEntity> tabs = HomeTabFactory.getHomeTabs();
        assertEquals(5, tabs.size());
        assertEquals(SVMsgHomeFragment.class, tabs.get(3).getFragClass());
        assertEquals("message_center", tabs.get(3).getRedPointConfig());

        // The app, pointed at the server, starts again and takes its config.
        server = AppAtDevServer.start();

        tabs = HomeTabFactory.getHomeTabs();
        assertEquals(5, tabs.size());
        assertEquals(6, tabs.get(3).getId());
        assertEquals(QuestionTaskFragment.class, tabs.get(3).getFragClass());
    }
}
