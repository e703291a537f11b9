package com.zaltatro.shortvideoapp.module.homepage.task.question.activity;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quiz ranking's first board shows the server's ranking once it has loaded. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRankActivityServerTest {
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theLoadedBoardIsShown() throws Exception {
        server = AppAtDevServer.start();
        QuestionRankActivity ranking = Robolectric.buildActivity(QuestionRankActivity.class).setup().get();
        RecyclerView board = ranking.findViewById(R.id.sa);
        AppAtDevServer.await(() -> board.getAdapter().getItemCount() > 0);

        assertTrue(board.getAdapter().getItemCount() > 0);
        assertTrue(board.isShown());
    }
}
