/*
 * Drives the app against a local dev server from sign-in to the quiz card. openQuizCard signs in
 * by phone code, opens the main frame, switches to the feed, dismisses the time-lock offer, waits
 * for the player, and builds MultiQuestionDialog from the intent the feed recorded. The first test
 * picks a wrong option and then the right one, and watches the first QuestionManager question's
 * had_answer stay 0 and then become 1. The second follows b6u into SVFragContainerActivity. With
 * the choreographer paused, time moves only through idleFor, so every wait goes through waitFor or
 * idleFor.
 */
package com.zaltatro.shortvideoapp.module.homepage.task.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.login.PhoneLogin;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.entity.VideoQuestion;
import com.zaltatro.svplayer.api.SVPlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Quiz button of the feed's playing video opens its quiz card, which takes a wrong, then the
 * right answer, and whose "More quizzes" opens the quiz category.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiQuestionDialogServerTest {
    /**
     * Both the code request and PhoneLogin use this number, and server.sentCode is looked up by
     * it, so all three must agree.
     */
    private static final String PHONE = "13800000002";
    /**
     * Assigned in openQuizCard, which each test calls first; tearDown stops it.
     */
    private DevServer server;

    @After
    public void tearDown() throws Exception {
        // Runs after each test, so a test's server never outlives it.
        AppAtDevServer.stop(server);
    }

    @Test
    public void thePlayersQuizButtonOpensTheCardThatTakesAWrongAndTheRightAnswer() throws Exception {
        Activity card = openQuizCard();

        // Read once the card is open and before any pick, so the assertions below watch the same
        // object the card's picks change.
        VideoQuestion question = QuestionManager.getQuestions().get(0);
        // option matches the exact text "Two", the wrong pick, and clicks the row that holds it.
        option(card, "Two").performClick();
        // Three seconds of clock let whatever the wrong pick starts play out; had_answer must
        // still read 0 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, question.had_answer);
        option(card, "One").performClick();
        // The right pick is answered by the server off the main thread, so waitFor keeps advancing
        // the clock until had_answer turns 1; it gives up silently and leaves the failure to the
        // assertion.
        waitFor(() -> question.had_answer == 1);
        assertEquals(1, question.had_answer);
    }

    @Test
    public void moreQuizzesOpensTheQuizCategoryWithoutTheContainersTitleBar() throws Exception {
        Activity card = openQuizCard();
        // The shadow records the started activity instead of launching it, so the next line builds
        // it from that intent.
        card.findViewById(R.id.b6u).performClick();
        Activity page = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();

        assertEquals("Nursery rhymes", ((TextView) page.findViewById(R.id.a02)).getText().toString());
        assertFalse(page.findViewById(R.id.ca).isShown());
    }

    /** Signed in, the main frame's Home feed plays, and its Quiz button opens the quiz card. */
    private Activity openQuizCard() throws Exception {
        // The quiz tab's pulse never ends: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        server = AppAtDevServer.start();
        // Signed in by the phone login, which keeps the user's profile (age) in the session.
        Context context = RuntimeEnvironment.getApplication();
        // The callbacks are left empty; success is detected instead by polling the server for the
        // code it issued.
        new SendMobileCodeRequest(context).sendMobileCode(PHONE, 5, null, null, new SendMobileCodeRequest.SendCodeCallback() {
            public void onSuccess(int count, int businessId) {
            }

            public void onFailure(int errorCode, String message) {
            }

            public void onNoNetwork() {
            }
        });
        // sentCode stays null until the request reaches the server, and the login below needs its
        // value.
        AppAtDevServer.await(() -> server.sentCode(PHONE) != null);
        new PhoneLogin(context, PHONE, server.sentCode(PHONE), false).login();
        // Login completes asynchronously, and a non-null user info in the session marks it done.
        AppAtDevServer.await(() -> LoginSession.getUserInfo() != null);
        // Granted before the main frame is built, so it starts with storage already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // One second of clock lets the main frame's posted startup work run before the tab click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) main.findViewById(R.id.aab)).getChildAt(2).performClick();
        // The feed page aqb exists only once the click on aab's third child has taken effect.
        waitFor(() -> main.findViewById(R.id.aqb) != null);
        // The time-lock offer holds the feed's first play until it is answered.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs already dismissed, so only a showing one that
            // has the later button is clicked.
            if (d.isShowing() && d.findViewById(R.id.fx_time_lock_confirm_later) != null) {
                d.findViewById(R.id.fx_time_lock_confirm_later).performClick();
            }
        }
        View page = main.findViewById(R.id.aqb);
        SVPlayerView player = page.findViewById(R.id.aqi);
        // waitFor does not fail; if the player never starts, the click below still runs and the
        // intent assertion fails instead.
        waitFor(player::isPlaying);
        page.findViewById(R.id.gt).performClick();
        // 100 ms of clock lets the click's posted work start the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getNextStartedActivity consumes the intent; if nothing was started, getComponent fails
        // on null.
        Intent quiz = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiQuestionDialog.class.getName(), quiz.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(MultiQuestionDialog.class, quiz).setup().get();
        // One second lets the card lay out its options before option() looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return card;
    }

    /**
     * findViewsWithText matches substrings regardless of case, so removeIf keeps only exact
     * matches ("One" would also match "Someone"). Every match is assumed to be a TextView, and an
     * empty list fails on get(0). The parent of the first match is returned because that is what
     * the tests click.
     */
    private static View option(Activity card, String text) {
        ArrayList<View> found = new ArrayList<>();
        card.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        assertTrue(text, found.get(0).isShown());
        return (View) found.get(0).getParent();
    }

    /** Advances the paused clock until done holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms is 10 s of looper clock. The 20 ms real sleep per round gives
        // background threads time to deliver, about 4 s in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
