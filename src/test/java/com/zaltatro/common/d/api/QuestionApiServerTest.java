package com.zaltatro.common.d.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltatro.common.d.signing.SignedApiClient;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.common.player.kugouplayer.PlayerCrypto;
import com.zaltatro.common.util.AesCipher;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.shortvideoapp.module.player.entity.QuestionRankHeadList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        server = DevServer.start(0);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_INSTANCE", true);
        PrefsUtils.put(AppManager.getApplication(), "DEBUG_API_URL", server.baseUrl());
        LoginSession.clearSession();
        SignedApiClient.initClient();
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
        logIn("13800000002");
        Map<String, Object> answer = new HashMap<>();
        answer.put("question_id", 9002);
        answer.put("answer", 2);
        assertEquals(1, api.answer(answer).execute().body().status);
        answer.put("question_id", 9001);
        answer.put("answer", 3);
        api.answer(answer).execute();

        QuestTaskInfo info = api.getFinishStatus().execute().body().data;
        assertEquals(1, info.is_sign);
        assertEquals(2, info.total_gold_num);
    }

    @Test
    public void aForgedTokenOrSignatureIsRefused() throws Exception {
        LoginSession.setLoginInfo(1002, "forged", null);
        assertEquals(20018, api.getFinishStatus().execute().body().errcode);

        LoginSession.clearSession();
        String secret = SignedApiClient.signSecret;
        SignedApiClient.signSecret = "another";
        try {
            assertEquals(20001, api.getRankTop().execute().body().errcode);
        } finally {
            SignedApiClient.signSecret = secret;
        }
    }

    /** Verify-code login as the account requests send it; the code is the one the server "texted". */
    private void logIn(String mobile) throws Exception {
        Map<String, Object> block = new HashMap<>();
        block.put("mobile", mobile);
        post("/v3/send_mobile_code", mobile, "p", AesCipher.encryptString(new org.json.JSONObject(block).toString(), "YOUR_APP_KEY"));
        block.put("code", server.sentCode(mobile));
        JsonObject data = post("/v4/login_by_verifycode", mobile, "p2", PlayerCrypto.encrypt(block)).getAsJsonObject("data");
        LoginSession.setLoginInfo(data.get("userid").getAsLong(), data.get("token").getAsString(), null);
    }

    private JsonObject post(String path, String mobile, String name, String value) throws Exception {
        long time = System.currentTimeMillis() / 1000;
        JsonObject body = new JsonObject();
        body.addProperty("appid", 3200);
        body.addProperty("clientver", 23000);
        body.addProperty("clienttime", time);
        body.addProperty("mobile", mobile);
        body.addProperty("businessid", 5);
        body.addProperty(name, value);
        body.addProperty("key", Md5Utils.md5("3200" + "YOUR_APP_KEY" + 23000 + time));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
