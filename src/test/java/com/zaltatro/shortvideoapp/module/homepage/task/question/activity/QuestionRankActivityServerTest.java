/*
 * Signs in, opens the main frame on the Quiz tab, follows b6v into QuestionRankActivity, and
 * checks the day's board and then the week's. shown() reaches the view of the pager's current
 * fragment, so each read follows whichever tab is current. assertLeft turns the HH:MM:SS countdown
 * into seconds and compares it with the seconds left to a date's midnight. tap sends a real
 * down/up pair through the decor view, so the tab strip and back react as they would to a finger.
 * Data arrives asynchronously, so each step waits with AppAtDevServer.await.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.module.player.adapter.VideoPagerAdapter;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The quiz ranking, opened from the Quiz tab's "more" after the launcher's consent: its first board,
 * the day's, shows the server's ranking, counts down to the end of the day and tells the signed-in
 * user the award's places and the gold still needed; a tap on the week's tab shows the week's board,
 * counting down to the week's end, and a tap on back leaves the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRankActivityServerTest {
    /**
     * Set at the start of the test; tearDown stops it.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theBoardsCountDownToTheirPeriodsEndWithTheUsersAward() throws Exception {
        // Frames run only as the clock advances, so the quiz tab's endless pulse can't hold idle().
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // The second of the server's users, all without gold: one gold more passes the first.
        AppAtDevServer.logIn(server, "13800000002");
        // The session's user info is replaced by one that carries only the signed-in user's id.
        LoginUserInfo user = new LoginUserInfo();
        user.kugou_id = LoginSession.getUserId();
        LoginSession.setUserInfo(user);
        Activity main = AppAtDevServer.openMainFrameOn("Quiz");
        // b6v exists only once the Quiz tab's fragment has loaded.
        AppAtDevServer.await(() -> main.findViewById(R.id.b6v) != null);
        main.findViewById(R.id.b6v).performClick();
        Activity ranking = Robolectric.buildActivity(QuestionRankActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // ranking.findViewById is checked first because shown() reads the current fragment's view,
        // which may not exist yet; the board must also have at least one row.
        AppAtDevServer.await(() -> ranking.findViewById(R.id.sa) != null
                && ((RecyclerView) shown(ranking).findViewById(R.id.sa)).getAdapter().getItemCount() > 0);
        RecyclerView board = shown(ranking).findViewById(R.id.sa);

        assertTrue(board.getAdapter().getItemCount() > 0);
        assertTrue(board.isShown());
        // The day's board ends at the start of tomorrow.
        assertLeft(shown(ranking), LocalDate.now().plusDays(1));
        assertEquals("获奖规则：日榜前1名", ((TextView) shown(ranking).findViewById(R.id.xx)).getText().toString());
        assertEquals("我距离获奖还差 1 ", ((TextView) shown(ranking).findViewById(R.id.xe)).getText().toString());

        // Tab 1 is the week's board; tap waits one second first, so the page has settled.
        tap(ranking, ((SmartTabLayout) ranking.findViewById(R.id.a8z)).getTabAt(1));
        // Waiting for the week's rule text also shows that the pager has moved and loaded that
        // board.
        AppAtDevServer.await(() -> "获奖规则：周榜前1名".contentEquals(((TextView) shown(ranking).findViewById(R.id.xx)).getText()));
        assertEquals(1, ((ViewPager) ranking.findViewById(R.id.uz)).getCurrentItem());
        assertEquals("获奖规则：周榜前1名", ((TextView) shown(ranking).findViewById(R.id.xx)).getText().toString());
        // TemporalAdjusters.next is strictly after today, so on a Wednesday it gives the Monday
        // five days later, and on a Monday the one seven days later.
        assertLeft(shown(ranking), LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));

        tap(ranking, ranking.findViewById(R.id.acp));
        // The back tap finishes the activity instead of starting another.
        AppAtDevServer.await(ranking::isFinishing);
        assertTrue(ranking.isFinishing());
    }

    /** The board of the pager's current page. */
    private static View shown(Activity ranking) {
        ViewPager pager = ranking.findViewById(R.id.uz);
        // The adapter returns the fragment it already holds for the current index, and this
        // returns its view.
        return ((VideoPagerAdapter) pager.getAdapter()).getExistingFragment(pager.getCurrentItem()).getView();
    }

    /** The board's countdown (hours:minutes:seconds) reads the time left to the start of end. */
    private static void assertLeft(View board, LocalDate end) {
        // The countdown must have exactly three colon-separated fields.
        String[] left = ((TextView) board.findViewById(R.id.xu)).getText().toString().split(":");
        // Seconds from now to the start of end, in the system zone the page also counts in.
        long until = end.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() - System.currentTimeMillis() / 1000;
        // For example, "05:12:40" gives 5*3600 + 12*60 + 40 = 18760 seconds.
        long shown = Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]);
        // Up to 30 s of difference is allowed for the time between the page computing its
        // countdown and this check.
        assertTrue(shown + " s left, " + until + " s to " + end, Math.abs(until - shown) < 30);
    }

    /** A finger's tap on the screen at the middle of view, through the window. */
    private static void tap(Activity activity, View view) {
        // A moment after the page has opened and made its first board current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates, which is what the decor view dispatches
        // by.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The same downTime on both events makes them one gesture, with the up event 50 ms after
        // the down.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
