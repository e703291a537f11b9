/*
 * Drives the school tab's poems page against a dev server and checks each tab's count and list
 * before and after the poem's question is answered. The test logs in, opens the task page from a
 * bare activity, and follows the activity it started (through ClassVideoHeaderFragmentTest.next)
 * to the poems page. tabCounts and rowsByTab then read that page's child fragments. The page loads
 * asynchronously, so each check first polls with AppAtDevServer.await until counts and lists both
 * match, and then asserts the same state.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassVideoHeaderFragmentTest.next;
import static com.zaltatro.shortvideoapp.module.homepage.task.school.fragment.ClassVideoHeaderFragmentTest.tabCounts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.shortvideoapp.module.player.entity.ClassPoetListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The poems page (the school tab's poems cover): its tabs count the poems, all, to learn and
 * learned, and each lists just the poems it counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PoetListFragmentTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theTabsCountAndListAPoemWhoseQuestionIsAnsweredRightAsLearned() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerLauncher.startTaskFragment(from);
        // Keeps the controller rather than only the activity, so the page can later be paused and
        // resumed.
        ActivityController<? extends Activity> poems = next(from);
        Activity page = poems.get();
        // Before any answer, all and to learn each hold the one poem, and learned is empty, so its
        // list shows the empty page's message instead of titles.
        List<List<String>> before = Arrays.asList(Arrays.asList("Spring poem"), Arrays.asList("Spring poem"), Arrays.asList("你还没有学习任何内容"));
        // Counts and lists come from separate loads, so the wait needs both to match before the
        // asserts run.
        AppAtDevServer.await(() -> tabCounts(page).equals(Arrays.asList("1", "1", "0")) && rowsByTab(page).equals(before));
        assertEquals(Arrays.asList("1", "1", "0"), tabCounts(page));
        assertEquals(before, rowsByTab(page));

        // The right answer to the question of "Spring poem"; the page, back in front, loads again.
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9003);
        answer.put("answer", 1);
        // The answer is sent here as a direct request, not through the page, and it has returned
        // before the page is paused.
        ServiceLocator.getQuestionApi().answer(answer).execute();
        poems.pause().resume();
        // After the answer the counts are 1, 0, 1. All still lists the poem, to learn is empty and
        // shows its own message, and learned now lists the poem.
        List<List<String>> after = Arrays.asList(Arrays.asList("Spring poem"), Arrays.asList("太棒了！你学完了全部内容！"), Arrays.asList("Spring poem"));
        AppAtDevServer.await(() -> tabCounts(page).equals(Arrays.asList("1", "0", "1")) && rowsByTab(page).equals(after));

        assertEquals(Arrays.asList("1", "0", "1"), tabCounts(page));
        assertEquals(after, rowsByTab(page));
    }

    /**
     * What each tab's list shows, in the tabs' order (all, to learn, learned): its poems' titles, or
     * once loaded empty, its empty page's message.
     */
    private static List<List<String>> rowsByTab(Activity page) {
        // In the same order as the tabs, so index i of the result is tab i, whatever order the
        // child fragments come in.
        int[] types = {VideoListFragment.TYPE_ALL, VideoListFragment.TYPE_UNLEARNING, VideoListFragment.TYPE_LEARNED};
        // Three nulls let set(i) fill any slot. A tab with no matching fragment stays null, and
        // the comparison then fails.
        List<List<String>> rows = new ArrayList<>(Arrays.asList(null, null, null));
        // Takes the poems page to be the activity's first fragment. Its child fragments are the
        // tabs' lists.
        Fragment poems = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : poems.getChildFragmentManager().getFragments()) {
            ClassPoetListFragment list = (ClassPoetListFragment) f;
            List<String> titles = new ArrayList<>();
            for (Object o : list.getAdapter().getItems()) {
                titles.add(((ClassPoetListBean.Poet) o).title);
            }
            // The message is added only when the empty page is visible, so a list that has not
            // loaded yet gives an empty list, and await keeps waiting.
            if (titles.isEmpty() && list.getEmptyPage().getRootView().getVisibility() == View.VISIBLE) {
                titles.add(list.getEmptyPage().getMessageView().getText().toString());
            }
            // Places each list by its type. A fragment whose type is none of the three is left
            // out.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == list.type) {
                    rows.set(i, titles);
                }
            }
        }
        return rows;
    }
}
