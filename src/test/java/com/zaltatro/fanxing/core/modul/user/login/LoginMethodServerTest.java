/*
 * Logs in by phone against a development server started before each test. sendCode asks the app to
 * send a code and reads that code back from the server. logIn runs PhoneLogin with the code. Both
 * helpers push one outcome string into results and wait until it appears. The first test restores
 * the saved login after clearing the in-memory session, then checks that logout removes it. The
 * second test checks that a code cannot be used twice. tearDown clears the session before stopping
 * the server.
 */
package com.zaltatro.fanxing.core.modul.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.modul.user.account.UserHelper;
import com.zaltatro.fanxing.core.protocol.account.SendMobileCodeRequest;
import com.zaltatro.shortvideo.core.user.callback.UserCallback;
import com.zaltatro.shortvideo.core.user.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone login method against the development server: the code it sends (SendMobileCodeRequest),
 * the login with it (PhoneLogin -> LoginRequest, then BaseLoginMethod's token login), the saved
 * login a later start restores (UserHelper), and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginMethodServerTest {
    private static final String PHONE = "13800000001";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one string, and the helpers wait for it and remove it. This empties
     * the list between steps, so the next await cannot see a stale outcome.
     */
    private final List<String> results = new ArrayList<>();
    private DevServer server;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
    }

    @After
    public void tearDown() {
        LoginSession.clearSession();
        server.stop();
    }

    private String sendCode() throws Exception {
        // The three outcomes become distinct strings, so a failed assertion shows which one
        // arrived, for example "not sent" followed by the error code.
        new SendMobileCodeRequest(context).sendMobileCode(PHONE, 5, null, null, new SendMobileCodeRequest.SendCodeCallback() {
            @Override
            public void onSuccess(int count, int businessId) {
                results.add("sent");
            }

            @Override
            public void onFailure(int errorCode, String message) {
                results.add("not sent " + errorCode);
            }

            @Override
            public void onNoNetwork() {
                results.add("offline");
            }
        });
        AppAtDevServer.await(() -> !results.isEmpty());
        assertEquals("sent", results.remove(0));
        // The code is read from the development server's record of what it sent for this number.
        return server.sentCode(PHONE);
    }

    private String logIn(String code) throws Exception {
        // onCancel is recorded as offline, the same string the send step uses for its no-network
        // case.
        new PhoneLogin(context, PHONE, code, false).setListener(new UserCallback() {
            @Override
            public void onSuccess(UserInfo user) {
                results.add("in " + user.userId);
            }

            @Override
            public void onFailure(int code, String msg, String msgDetail) {
                results.add("failed " + code);
            }

            @Override
            public void onCancel() {
                results.add("offline");
            }
        }).login();
        AppAtDevServer.await(() -> !results.isEmpty());
        // Returns the single outcome, such as "in 1001" on success or "failed" with the code.
        return results.remove(0);
    }

    @Test
    public void aCodeLoginIsRestoredOnTheNextStartUntilLogout() throws Exception {
        assertEquals("in 1001", logIn(sendCode()));
        // The token is kept to prove that the restored session carries the very same token rather
        // than a new login.
        String token = LoginSession.getToken();

        // Clearing only the in-memory session stands for a fresh start. restoreAccountInfo must
        // then rebuild the user id, token and profile from what the login saved.
        LoginSession.clearSession();
        UserHelper.restoreAccountInfo(context);
        assertEquals(1001, LoginSession.getUserId());
        assertEquals(token, LoginSession.getToken());
        assertEquals("Lele", LoginSession.getUserInfo().nick_name);

        // After logout, a restore has nothing to rebuild, so the session stays logged out.
        UserHelper.logout(context);
        UserHelper.restoreAccountInfo(context);
        assertFalse(LoginSession.isLoggedIn());
    }

    @Test
    public void aCodeServesOneLoginOnly() throws Exception {
        String code = sendCode();
        assertEquals("in 1001", logIn(code));
        UserHelper.logout(context);

        // The same code, reused after logout, must fail with 20020. It must leave the token null
        // or empty.
        assertEquals("failed 20020", logIn(code));
        assertFalse(LoginSession.isLoggedIn());
        assertTrue(LoginSession.getToken() == null || LoginSession.getToken().isEmpty());
    }
}
