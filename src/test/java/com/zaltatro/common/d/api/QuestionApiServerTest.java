/*
 * Runs QuestionApi calls against the development server through SignedApiClient and checks what
 * the server's data returns. It covers the rank list, how answers and the daily sign-in change the
 * task status, and that a forged login token or a wrong signing secret is refused with an error
 * code. setUp starts the server, points the app at it and builds the api. tearDown clears the
 * static login session, so each test starts logged out.
 */
package com.zaltatro.common.d.api;

import static org.junit.Assert.assertEquals;

import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quiz tab's jobs through the app's own signed client, pointed at the development server by the
 * debug settings (DEBUG_INSTANCE, DEBUG_API_URL).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionApiServerTest {
    private DevServer server;
    private QuestionApi api;

    @Before
    public void setUp() throws Exception {
        server = DevServer.start(0);
        AppAtDevServer.pointAppAt(server);
        api = SignedApiClient.getInstance().create(QuestionApi.class);
    }

    @After
    public void tearDown() {
        LoginSession.clearSession();
        server.stop();
    }

    @Test
    public void rankHeadListIsParsedFromTheServer() throws Exception {
        BaseResponse<QuestionRankHeadList> response = api.getRankTop().execute().body();
        assertEquals(1, response.status);
        assertEquals(3, response.data.rank_week.rank_list.size());
    }

    @Test
    public void aRightAnswerShowsInTheNextTaskRead() throws Exception {
        // Answers and task status belong to a user, so this test logs in first.
        AppAtDevServer.logIn(server, "13800000002");
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9002);
        answer.put("answer", 2);
        assertEquals(1, api.answer(answer).execute().body().status);
        answer.put("question_id", 9001);
        answer.put("answer", 3);
        // The second answer's own result is not checked, only its effect on the totals read next.
        api.answer(answer).execute();

        QuestTaskInfo info = api.getFinishStatus().execute().body().data;
        assertEquals(0, info.is_sign);
        // After both answers and with no sign-in submitted, the status shows 2 gold and is_sign
        // still 0.
        assertEquals(2, info.total_gold_num);
    }

    @Test
    public void theDaysSignInCountsOnceAndShowsInTheNextTaskRead() throws Exception {
        AppAtDevServer.logIn(server, "13800000002");
        Map<String, Object> sign = new HashMap<>();
        sign.put("kugou_id", 1002);
        sign.put("type", 1);
        assertEquals(1, api.submitTask(sign).execute().body().data.result);
        // Repeating the same sign-in returns 2 rather than 1, and the totals read next show the
        // sign-in only once.
        assertEquals(2, api.submitTask(sign).execute().body().data.result);

        QuestTaskInfo info = api.getFinishStatus().execute().body().data;
        assertEquals(1, info.is_sign);
        assertEquals(0, info.is_watch);
        assertEquals(5, info.total_gold_num);
    }

    @Test
    public void aForgedTokenOrSignatureIsRefused() throws Exception {
        // A token the server never issued, under a real user id.
        LoginSession.setLoginInfo(1002, "forged", null);
        assertEquals(20018, api.getFinishStatus().execute().body().errcode);

        LoginSession.clearSession();
        // signSecret is static, so it is restored in finally; otherwise later tests would sign
        // with the wrong secret. The api was built in setUp, so this expects the secret to be read
        // when each request is signed.
        String secret = SignedApiClient.signSecret;
        SignedApiClient.signSecret = "another";
        try {
            assertEquals(20001, api.getRankTop().execute().body().errcode);
        } finally {
            SignedApiClient.signSecret = secret;
        }
    }
}
