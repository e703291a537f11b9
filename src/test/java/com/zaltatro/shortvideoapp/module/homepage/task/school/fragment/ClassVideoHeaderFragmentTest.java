package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;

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

/**
 * A school lesson opens on its header: its title, and for a signed-out person the log-in prompt;
 * for a signed-in one its progress and gold, and the videos still to learn and those learned.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassVideoHeaderFragmentTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void aLessonOpensOnItsHeader() throws Exception {
        server = AppAtDevServer.start();
        Activity screen = openNurseryRhymes();

        assertEquals("Nursery rhymes", ((TextView) screen.findViewById(R.id.dr)).getText().toString());
        assertTrue(screen.findViewById(R.id.b6q).isShown());
    }

    @Test
    public void aRightAnswerCountsInTheProgressAndMovesItsVideoToTheLearnedTab() throws Exception {
        server = AppAtDevServer.start();
        AppAtDevServer.logIn(server, "13800000002");
        // The right answer to the question of "Twinkle song" (1 gold); "Little star dance" has none.
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9001);
        answer.put("answer", 1);
        ServiceLocator.getServiceD().answer(answer).execute();
        FragmentActivity screen = (FragmentActivity) openNurseryRhymes();
        Map<Integer, List<String>> byType = new HashMap<>();
        AppAtDevServer.await(() -> titlesByType(screen, byType).size() == 3);

        assertEquals(Arrays.asList("Twinkle song", "Little star dance"), byType.get(VideoListFragment.TYPE_ALL));
        assertEquals(Arrays.asList("Little star dance"), byType.get(VideoListFragment.TYPE_UNLEARNING));
        assertEquals(Arrays.asList("Twinkle song"), byType.get(VideoListFragment.TYPE_LEARNED));
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.vt)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.hs)).getText().toString());
    }

    /** The titles each of the lesson's lists (by its type) shows, once all three have loaded. */
    private static Map<Integer, List<String>> titlesByType(FragmentActivity screen, Map<Integer, List<String>> byType) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            List<String> titles = new ArrayList<>();
            for (Object o : ((VideoListFragment) f).getAdapter().getItems()) {
                titles.add(((OpusInfo) o).getTitle());
            }
            if (!titles.isEmpty()) {
                byType.put(((VideoListFragment) f).type, titles);
            }
        }
        return byType;
    }

    private Activity openNurseryRhymes() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCategoryBean lesson = new VideoCategoryBean();
        lesson.cid = 1;
        lesson.sid = 11;
        lesson.name = "Nursery rhymes";
        lesson.bg_color = "#FFB74D";
        lesson.txt_color = "#212121";
        lesson.icon = server.baseUrl() + "/media/cover.png";
        ContainerLauncher.startSubCategory(from, lesson, "");
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
