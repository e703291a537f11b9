package com.zaltatro.shortvideoapp.module.homepage.task.question.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideoapp.module.homepage.task.question.activity.HonorActivity;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.helper.OpusListLoader;
import com.zaltatro.shortvideoapp.module.player.playlist.PlaylistStoreImpl;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerPresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A feed video's quiz options as its card sets them up (ListViewHolder): a young child's wrong pick
 * is only shaken off, the right pick is posted and shows on the honor page.
 */
@RunWith(RobolectricTestRunner.class)
public class TextQuestionAdapterTest {
    private DevServer server;

    @After
    public void tearDown() {
        LoginSession.clearSession();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theRightPickIsPostedAndCountsOnTheHonorPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);
        logIn("13800000002");

        // The feed's video "Counting to ten" carries the question "What comes after nine?".
        final List<OpusInfo> feed = new ArrayList<>();
        new OpusListLoader(new PlaylistStoreImpl()).load(new PlayerPresenter.PlayerCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onFailed(Integer errorCode, String errorMessage) {
            }

            @Override
            public void onLoaded(List<OpusInfo> opusInfo) {
                feed.addAll(opusInfo);
            }
        }, true);
        await(() -> !feed.isEmpty());
        OpusInfo opus = null;
        for (OpusInfo each : feed) {
            opus = "5002".equals(each.id) ? each : opus;
        }

        VideoQuestion question = opus.questions.get(0);
        final List<Boolean> picks = new ArrayList<>();
        final int[] done = new int[1];
        TextQuestionAdapter adapter = new TextQuestionAdapter();
        adapter.setCompleteListener(() -> done[0]++);
        adapter.setOptionListener(new BaseQuestionAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(View view, boolean isRight, VideoQuestion q) {
                picks.add(isRight);
            }

            @Override
            public void onAnswerDone() {
            }
        });
        adapter.setQuestion(question, opus.id);
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView options = new RecyclerView(card);
        options.setLayoutManager(new LinearLayoutManager(card));
        options.setAdapter(adapter);
        card.setContentView(options);
        options.measure(0, 0);
        options.layout(0, 0, 320, 480);

        // "Eight": wrong, and for the youngest nothing is sent.
        options.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, done[0]);
        // "Ten": right, posted, and the card is answered.
        options.getChildAt(1).performClick();
        await(() -> done[0] == 1);
        assertEquals("[true]", picks.toString());
        assertEquals(1, question.had_answer);
        assertEquals(2, question.user_answer);

        HonorActivity honor = Robolectric.buildActivity(HonorActivity.class).setup().get();
        View sign = honor.findViewById(R.id.q1);
        await(() -> ((TextView) sign.findViewById(R.id.qh)).getText().length() > 0);
        assertEquals(View.VISIBLE, sign.findViewById(R.id.qh).getVisibility());
        // The right answer put this user first on every board.
        assertEquals("1", ((TextView) honor.findViewById(R.id.q2).findViewById(R.id.qh)).getText().toString());
    }

    @Test
    public void aRecycledOptionLosesTheMarkOfTheQuestionBefore() {
        TextQuestionAdapter adapter = new TextQuestionAdapter();
        // The card's question was answered: "Eight" picked, "Ten" right; both rows are marked.
        adapter.answered = true;
        adapter.setQuestion(question(2, 1), "1");
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView options = new RecyclerView(card);
        options.setLayoutManager(new LinearLayoutManager(card));
        options.setAdapter(adapter);
        card.setContentView(options);
        options.measure(0, 0);
        options.layout(0, 0, 320, 480);
        assertEquals(View.VISIBLE, options.getChildAt(0).findViewById(R.id.um).getVisibility());

        // The card's next question, not yet answered, shows its options in the same rows.
        adapter.setQuestion(question(1, 0), "1");
        options.measure(0, 0);
        options.layout(0, 0, 320, 480);
        assertEquals(View.GONE, options.getChildAt(0).findViewById(R.id.um).getVisibility());
        assertEquals(View.GONE, options.getChildAt(1).findViewById(R.id.um).getVisibility());
    }

    /** A question over the options "Eight", "Ten" and "Nine", as the server sends one. */
    private static VideoQuestion question(int answer, int userAnswer) {
        return new Gson().fromJson("{\"answer\":" + answer + ",\"user_answer\":" + userAnswer
                + ",\"options\":[{\"desc\":\"Eight\"},{\"desc\":\"Ten\"},{\"desc\":\"Nine\"}]}", VideoQuestion.class);
    }

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, condition.met());
    }

    /** Verify-code login as the account requests send it; the code is the one the server "texted". */
    private void logIn(String mobile) throws Exception {
        AppAtDevServer.logIn(server, mobile);
        // The quiz reads the user's age from the user info.
        LoginSession.setLoginInfo(LoginSession.getUserId(), LoginSession.getToken(), new LoginUserInfo());
    }
}
