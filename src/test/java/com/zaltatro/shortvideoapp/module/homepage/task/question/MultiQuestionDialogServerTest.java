package com.zaltatro.shortvideoapp.module.homepage.task.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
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

/** A feed video's quiz card shows in the question screen and takes a wrong, then the right answer. */
@RunWith(RobolectricTestRunner.class)
public class MultiQuestionDialogServerTest {
    private static final String PHONE = "13800000002";
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        AppAtDevServer.stop(server);
    }

    @Test
    public void theCardTakesAWrongAndTheRightAnswer() throws Exception {
        server = AppAtDevServer.start();
        // Signed in by the phone login, which keeps the user's profile (age) in the session.
        Context context = RuntimeEnvironment.getApplication();
        new SendMobileCodeRequest(context).sendMobileCode(PHONE, 5, null, null, new SendMobileCodeRequest.SendCodeCallback() {
            public void onSuccess(int count, int businessId) {
            }

            public void onFailure(int errorCode, String message) {
            }

            public void onNoNetwork() {
            }
        });
        AppAtDevServer.await(() -> server.sentCode(PHONE) != null);
        new PhoneLogin(context, PHONE, server.sentCode(PHONE), false).login();
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        List<OpusInfo> feed = new ArrayList<>();
        new OpusListLoader(new PlaylistStoreImpl()).load(new PlayerPresenter.PlayerCallback() {
            public void onFinished() {
            }

            public void onFailed(Integer errorCode, String errorMessage) {
            }

            public void onLoaded(List<OpusInfo> opusInfo) {
                feed.addAll(opusInfo);
            }
        }, true);
        AppAtDevServer.await(() -> !feed.isEmpty());
        OpusInfo opus = feed.stream().filter(o -> "5002".equals(o.id)).findFirst().get();
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionManager.start(player, opus);
        Activity card = Robolectric.buildActivity(MultiQuestionDialog.class, shadowOf(player).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        VideoQuestion question = opus.questions.get(0);
        option(card, "Eight").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, question.had_answer);
        option(card, "Ten").performClick();
        AppAtDevServer.await(() -> question.had_answer == 1);
        assertEquals(1, question.had_answer);
    }

    private static View option(Activity card, String text) {
        ArrayList<View> found = new ArrayList<>();
        card.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        assertTrue(text, found.get(0).isShown());
        return (View) found.get(0).getParent();
    }
}
