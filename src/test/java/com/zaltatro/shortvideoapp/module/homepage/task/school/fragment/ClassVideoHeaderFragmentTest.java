package com.zaltatro.shortvideoapp.module.homepage.task.school.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.base.ContainerLauncher;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.shortvideoapp.module.homepage.task.question.QuestionManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoCategoryBean;
import com.zaltatro.svplayer.api.SVPlayerView;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;

import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A school lesson opens on its header: its title, and for a signed-out person the log-in prompt;
 * for a signed-in one its progress and gold, and the videos still to learn and those learned, with
 * their counts on the tabs; each video's row shows its badge, learned or still to learn, and its gold.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassVideoHeaderFragmentTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLessonOpensOnItsHeader() throws Exception {
        server = AppAtDevServer.start();
        Activity screen = openNurseryRhymes().get();

        assertEquals("Nursery rhymes", ((TextView) screen.findViewById(R.id.dr)).getText().toString());
        assertTrue(screen.findViewById(R.id.b6q).isShown());
        // The collapsing bar's title keeps to the top bar's row, off the header beside the picture
        // (its title, progress and gold).
        QMUICollapsingTopBarLayout bar = screen.findViewById(R.id.hx);
        View picture = screen.findViewById(R.id.g2);
        int[] barAt = new int[2], pictureAt = new int[2];
        bar.getLocationInWindow(barAt);
        picture.getLocationInWindow(pictureAt);
        Bitmap titled = drawn(bar);
        bar.setTitle("");
        Bitmap untitled = drawn(bar);
        int left = pictureAt[0] - barAt[0] + picture.getWidth(), top = pictureAt[1] - barAt[1];
        assertTrue(Bitmap.createBitmap(titled, left, top, bar.getWidth() - left, bar.getHeight() - top)
                .sameAs(Bitmap.createBitmap(untitled, left, top, bar.getWidth() - left, bar.getHeight() - top)));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aRightAnswerInTheQuizCountsInTheProgressTheTabsAndItsRowsBadgeAndMovesItsVideoToTheLearnedTab() throws Exception {
        server = AppAtDevServer.start();
        // Signed in by the phone login, which keeps the user's profile that the quiz card reads.
        new SendMobileCodeRequest(RuntimeEnvironment.getApplication()).sendMobileCode("13800000002", 5, null, null, null);
        AppAtDevServer.await(() -> server.sentCode("13800000002") != null);
        new PhoneLogin(RuntimeEnvironment.getApplication(), "13800000002", server.sentCode("13800000002"), false).login();
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        ActivityController<? extends Activity> lesson = openNurseryRhymes();
        FragmentActivity screen = (FragmentActivity) lesson.get();
        AppAtDevServer.await(() -> tabCounts(screen).equals(Arrays.asList("2", "2", "0")));
        assertEquals(Arrays.asList("2", "2", "0"), tabCounts(screen));

        // "Twinkle song" plays; its quiz card takes the right answer (1 gold); "Little star dance" has none.
        ReflectionHelpers.setStaticField(ActionThrottle.class, "lastTime", 0L);
        // A person's tap, a moment after the last (ActionThrottle).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment all = screen.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        RecyclerView list = all.getView().findViewById(R.id.sv_list_recycler);
        // The tabs' counts come with the header; the list's rows (beside its load-more row) load apart.
        AppAtDevServer.await(() -> list.getChildCount() > 1);
        assertEquals(Arrays.asList("pending", "pending"), badges(list));
        assertEquals(Arrays.asList("0", "0"), golds(list));
        // The header stands on the lesson's ground colour and its rows take its text colour.
        assertEquals(Color.parseColor("#FFB74D"), ((ColorDrawable) screen.findViewById(R.id.hy).getBackground()).getColor());
        assertEquals(Color.parseColor("#212121"), ((TextView) list.getChildAt(0).findViewById(com.umeng.umzid.R.id.title)).getCurrentTextColor());
        list.getChildAt(0).performClick();
        lesson.pause();
        Activity player = next(screen).get();
        AppAtDevServer.await(((SVPlayerView) player.findViewById(R.id.aqi))::isPlaying);
        player.findViewById(R.id.gt).performClick();
        AppAtDevServer.await(() -> shadowOf(player).peekNextStartedActivity() != null);
        Activity card = next(player).get();
        ArrayList<View> one = new ArrayList<>();
        card.getWindow().getDecorView().findViewsWithText(one, "One", View.FIND_VIEWS_WITH_TEXT);
        ((View) one.get(0).getParent()).performClick();
        AppAtDevServer.await(() -> QuestionManager.getQuestions().get(0).had_answer == 1);
        lesson.resume();
        Map<Integer, List<String>> byType = new HashMap<>();
        // The lists reload one by one: wait for the to-learn list to drop the learned video.
        AppAtDevServer.await(() -> titlesByType(screen, byType).size() == 3
                && byType.get(VideoListFragment.TYPE_UNLEARNING).size() == 1);

        assertEquals(Arrays.asList("2", "1", "1"), tabCounts(screen));
        assertEquals(Arrays.asList("Twinkle song", "Little star dance"), byType.get(VideoListFragment.TYPE_ALL));
        assertEquals(Arrays.asList("Little star dance"), byType.get(VideoListFragment.TYPE_UNLEARNING));
        assertEquals(Arrays.asList("Twinkle song"), byType.get(VideoListFragment.TYPE_LEARNED));
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.vt)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.hs)).getText().toString());
        AppAtDevServer.await(() -> badges(list).equals(Arrays.asList("learned", "pending")));
        assertEquals(Arrays.asList("learned", "pending"), badges(list));
        // Its row shows the gold the answer earned, the other keeps its 0: together the header's.
        assertEquals(Arrays.asList("1", "0"), golds(list));
    }

    /** The gold each video row of list shows (hs). */
    private static List<String> golds(RecyclerView list) {
        List<String> golds = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView gold = list.getChildAt(i).findViewById(R.id.hs);
            if (gold != null) {
                golds.add(gold.getText().toString());
            }
        }
        return golds;
    }

    /** The badge each video row of list shows with a size: learned (a67), pending (a6t) or none. */
    private static List<String> badges(RecyclerView list) {
        List<String> badges = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View learned = list.getChildAt(i).findViewById(R.id.a67);
            View pending = list.getChildAt(i).findViewById(R.id.a6t);
            if (learned != null) {
                badges.add(shows(learned) ? "learned" : shows(pending) ? "pending" : "none");
            }
        }
        return badges;
    }

    private static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The counts the three tabs show (all, to learn, learned), as far as they are shown. */
    static List<String> tabCounts(Activity screen) {
        List<String> counts = new ArrayList<>();
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.a8z)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView count = strip.getChildAt(i).findViewById(R.id.b3b);
            counts.add(count.isShown() ? count.getText().toString() : "");
        }
        return counts;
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

    private ActivityController<? extends Activity> openNurseryRhymes() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCategoryBean lesson = new VideoCategoryBean();
        lesson.cid = 1;
        lesson.sid = 11;
        lesson.name = "Nursery rhymes";
        lesson.bg_color = "#FFB74D";
        lesson.txt_color = "#212121";
        lesson.icon = server.baseUrl() + "/media/cover.png";
        ContainerLauncher.startSubCategory(from, lesson, "");
        return next(from);
    }

    /** The screen that from started, set up. */
    static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
}
