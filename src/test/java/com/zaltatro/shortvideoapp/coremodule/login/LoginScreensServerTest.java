/*
 * Runs the login screens end to end against a DevServer through shared helpers. openLoginHost
 * walks from PreLoginActivity to KRMainLoginActivity, requestCode fills the phone page and waits
 * for the code input, logInByPassword switches to the password page and submits, and tap stands in
 * for a user's click. setUp points two host-cache entries at the server and clears the throttle's
 * timestamp; tearDown rewrites those entries without hosts and clears LoginSession, since both
 * outlive a test. Each test checks its outcome through LoginSession, the host's finishing state
 * and result, toasts, dialogs or the next started activity.
 */
package com.zaltatro.shortvideoapp.coremodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.core.ack.AckCacheManager;
import com.zaltatro.fanxing.core.ack.HostConfigSource;
import com.zaltatro.fanxing.core.ack.entity.DnsHostConfig;
import com.zaltatro.fanxing.core.ack.retry.AckManager;
import com.zaltatro.fanxing.core.common.base.PageNavigator;
import com.zaltatro.fanxing.core.common.session.LoginSession;
import com.zaltatro.fanxing.core.common.ui.ActionThrottle;
import com.zaltatro.fanxing.core.modul.user.ui.NewDeviceVerifyActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.coremodule.login.ui.VerificationCodeInput;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login pages as a person uses them, against the development server: PageNavigator.openLogin
 * opens PreLoginActivity, its button the login host KRMainLoginActivity; there the phone page
 * (PhoneInputFragment, VerificationCodeFragment, with the code the server "texted") and the
 * password page (AccountNumberLoginFragment). The account check's host and the captcha picture's
 * host are pointed at the server through the app's ACK host cache, the
 * login URLs through the config ConfigSync fetches. An account signing in from a device it has not
 * used answers the picture code, then a verify code (NewDeviceVerifyActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensServerTest {
    /**
     * The test phone whose sent code the server reports through sentCode; the success cases expect
     * it to sign in as user 1002.
     */
    private static final String PHONE = "13800000002";
    private DevServer server;

    @Before
    public void setUp() throws Exception {
        server = AppAtDevServer.start();
        setAccountHost(1, server.baseUrl().substring("http://".length()));
        // The throttle's one timestamp outlives each test's clock.
        Field last = ActionThrottle.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    @After
    public void tearDown() {
        setAccountHost(2);
        LoginSession.clearSession();
        server.stop();
    }

    /**
     * hosts is varargs: setUp passes the server's authority, while tearDown passes none, which
     * builds empty host lists for both entries. Both the update and the load that follows it use
     * the same "wifi" key, and the load comes second.
     */
    private static void setAccountHost(int version, String... hosts) {
        AckManager.getInstance();
        AckCacheManager.getInstance().update("wifi", Arrays.asList(
                new DnsHostConfig("userinfo.user.example", version, Arrays.asList(hosts)),
                new DnsHostConfig("verifycode.service.example", version, Arrays.asList(hosts))), null, true, null, null);
        HostConfigSource.loadCachedHosts("wifi");
    }

    /** A person's tap: a moment after the last one, on a control that shows and is enabled. */
    private static void tap(View view) {
        // One second of main-looper time passes before every tap, so two taps are never closer
        // together than the throttle allows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // performClick fires listeners even on a hidden or disabled view, so these checks stop a
        // test from pressing something a person could not.
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    private static KRMainLoginActivity openLoginHost() {
        PageNavigator.openLogin(RuntimeEnvironment.getApplication());
        Intent toPreLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PreLoginActivity preLogin = Robolectric.buildActivity(PreLoginActivity.class, toPreLogin).setup().get();
        tap(preLogin.findViewById(R.id.sv_pre_login_button));
        // The host's intent is taken from the for-result record that PreLoginActivity's shadow
        // holds, and that record's intent builds the host.
        Intent toHost = shadowOf(preLogin).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(KRMainLoginActivity.class, toHost).setup().get();
    }

    /** Types the phone number, asks for a code and waits for the code page. */
    private VerificationCodeInput requestCode(KRMainLoginActivity host) throws Exception {
        ((FXInputEditText) host.findViewById(R.id.b4e)).getEditText().setText(PHONE);
        tap(host.findViewById(R.id.rd));
        // The code input exists only after the server answers the code request, hence the wait
        // before the lookup.
        AppAtDevServer.await(() -> host.findViewById(R.id.hh) != null);
        assertNotNull("code page", host.findViewById(R.id.hh));
        return host.findViewById(R.id.hh);
    }

    @Test
    public void theCodeTheServerSentLogsIn() throws Exception {
        KRMainLoginActivity host = openLoginHost();
        // The code typed is the one the server recorded for PHONE, so the test needs no fixed
        // value.
        requestCode(host).setText(server.sentCode(PHONE));
        tap(host.findViewById(R.id.re));
        AppAtDevServer.await(host::isFinishing);

        assertTrue(host.isFinishing());
        // RESULT_OK is what the host hands back to the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(1002, LoginSession.getUserId());
        assertEquals("Dudu", LoginSession.getUserInfo().nick_name);
    }

    @Test
    public void aWrongCodeShowsTheErrorAndLeavesTheUserLoggedOut() throws Exception {
        KRMainLoginActivity host = openLoginHost();
        VerificationCodeInput code = requestCode(host);
        String sent = server.sentCode(PHONE);
        // Keeps the first five characters and sets the sixth to a different digit: 482913 becomes
        // 482910, and 482910 becomes 482911. The code must have at least six characters, and any
        // after the sixth are dropped.
        code.setText(sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
        tap(host.findViewById(R.id.re));
        // While waiting, the toast is matched with contains; the assertion then compares it
        // exactly.
        AppAtDevServer.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("wrong verify code"));

        assertEquals("wrong verify code", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
        assertFalse(LoginSession.isLoggedIn());
        // After the failure the code input is still shown, leaving the user on the code page.
        assertTrue(host.findViewById(R.id.hh).isShown());
    }

    /** The password page, reached from the phone page's link; typed account, then password. */
    private KRMainLoginActivity logInByPassword(String password) {
        return logInByPassword(PHONE, password);
    }

    private KRMainLoginActivity logInByPassword(String phone, String password) {
        KRMainLoginActivity host = openLoginHost();
        tap(host.findViewById(R.id.rb));
        // The password page's inputs are looked up right after this idle, so they must be added by
        // work queued on the main looper.
        ShadowLooper.idleMainLooper();
        ((FXInputEditText) host.findViewById(R.id.b0x)).getEditText().setText(phone);
        ((EditText) host.findViewById(R.id.b12)).setText(password);
        // Returns right after the submit tap; each caller waits for its own outcome.
        tap(host.findViewById(R.id.b18));
        return host;
    }

    @Test
    public void thePasswordLogsIn() throws Exception {
        KRMainLoginActivity host = logInByPassword("dudu1002");
        AppAtDevServer.await(host::isFinishing);

        assertTrue(host.isFinishing());
        assertEquals(1002, LoginSession.getUserId());
    }

    @Test
    public void aPasswordLoginFromAnotherDeviceAsksForThePictureCodeThenTheVerifyCode() throws Exception {
        String lele = "13800000001";
        KRMainLoginActivity host = logInByPassword(lele, "lele1001");
        // The server records the captcha text it issued, so a non-null value means the dialog has
        // requested a picture.
        AppAtDevServer.await(() -> server.lastCaptcha() != null);
        Dialog captcha = ShadowDialog.getLatestDialog();
        // The code is typed once the picture (and its key) has reached the dialog.
        ImageView picture = captcha.findViewById(R.id.afd);
        Drawable placeholder = picture.getDrawable();
        // The drawable is compared by identity with the one present before loading, so any newly
        // set drawable ends the wait.
        AppAtDevServer.await(() -> picture.getDrawable() != placeholder);
        ((EditText) captcha.findViewById(R.id.afe)).setText(server.lastCaptcha());
        // Clears earlier starts, so the intent read after the loop comes from the captcha submit.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(captcha.findViewById(R.id.afg));
        // Up to 100 turns of 200 ms looper time and a 20 ms real sleep wait for the verify page to
        // be started.
        for (int i = 0; i < 100 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        Intent toVerify = shadowOf(host).getNextStartedActivity();
        assertEquals(NewDeviceVerifyActivity.class.getName(), toVerify.getComponent().getClassName());
        // The account stays signed out between the captcha and the device verification.
        assertFalse(LoginSession.isLoggedIn());
        NewDeviceVerifyActivity verify = Robolectric.buildActivity(NewDeviceVerifyActivity.class, toVerify).setup().get();
        assertEquals("Verify this device", verify.getTitleBar().getTitleTextView().getText().toString());
        tap(verify.findViewById(R.id.ah6));
        // The server issues this verify code only after the request tap, so its value is read once
        // sentCode stops returning null.
        AppAtDevServer.await(() -> server.sentCode(lele) != null);
        ((EditText) verify.findViewById(R.id.ah5)).setText(server.sentCode(lele));
        tap(verify.findViewById(R.id.ah7));
        AppAtDevServer.await(verify::isFinishing);
        assertEquals(1001, LoginSession.getUserId());
    }

    @Test
    public void aWrongPasswordShowsThePasswordErrorAndLeavesTheUserLoggedOut() throws Exception {
        KRMainLoginActivity host = logInByPassword("dudu1003");
        // Waits until the latest dialog has the platform's standard message view.
        AppAtDevServer.await(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message must equal the app's password-error text exactly.
        assertEquals("密码错误,请重新输入",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(host.isFinishing());
        assertFalse(LoginSession.isLoggedIn());
    }
}
