package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The quiz ranking's first board, the day's, shows the server's ranking once it has loaded, counts
 * down to the end of the day and tells the signed-in user the award's places and the gold still
 * needed for them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRankActivityServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theDayBoardCountsDownToTheDaysEndWithTheUsersAward() throws Exception {
        server = AppAtDevServer.start();
        // The second of the server's users, all without gold: one gold more passes the first.
        AppAtDevServer.logIn(server, "13800000002");
        LoginUserInfo user = new LoginUserInfo();
        user.kugou_id = LoginSession.getUserId();
        LoginSession.setUserInfo(user);
        QuestionRankActivity ranking = Robolectric.buildActivity(QuestionRankActivity.class).setup().get();
        RecyclerView board = ranking.findViewById(R.id.sa);
        AppAtDevServer.await(() -> board.getAdapter().getItemCount() > 0);

        assertTrue(board.getAdapter().getItemCount() > 0);
        assertTrue(board.isShown());
        String[] left = ((TextView) ranking.findViewById(R.id.xu)).getText().toString().split(":");
        long untilMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                - System.currentTimeMillis() / 1000;
        long shown = Long.parseLong(left[0]) * 3600 + Long.parseLong(left[1]) * 60 + Long.parseLong(left[2]);
        assertTrue(shown + " s left, " + untilMidnight + " s to midnight", Math.abs(untilMidnight - shown) < 30);
        assertEquals("获奖规则：日榜前1名", ((TextView) ranking.findViewById(R.id.xx)).getText().toString());
        assertEquals("我距离获奖还差 1 ", ((TextView) ranking.findViewById(R.id.xe)).getText().toString());
    }
}
