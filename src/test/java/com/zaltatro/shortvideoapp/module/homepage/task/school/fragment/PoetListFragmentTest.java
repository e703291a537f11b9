package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassVideoHeaderFragmentTest.next;
import static com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassVideoHeaderFragmentTest.tabCounts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The poems page (the school tab's poems cover): its tabs count the poems, all, to learn and learned. */
@RunWith(RobolectricTestRunner.class)
public class PoetListFragmentTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theTabsCountAPoemWhoseQuestionIsAnsweredRightAsLearned() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerLauncher.startTaskFragment(from);
        ActivityController<? extends Activity> poems = next(from);
        Activity page = poems.get();
        AppAtDevServer.await(() -> tabCounts(page).equals(Arrays.asList("1", "1", "0")));
        assertEquals(Arrays.asList("1", "1", "0"), tabCounts(page));

        // The right answer to the question of "Spring poem"; the page, back in front, loads again.
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9003);
        answer.put("answer", 1);
        ServiceLocator.getServiceD().answer(answer).execute();
        poems.pause().resume();
        AppAtDevServer.await(() -> tabCounts(page).equals(Arrays.asList("1", "0", "1")));

        assertEquals(Arrays.asList("1", "0", "1"), tabCounts(page));
    }
}
