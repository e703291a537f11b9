/*
 * Launches the splash activity under Robolectric and checks the consent dialog it shows. Each test
 * builds a fresh activity through launch() and finds the dialog with
 * ShadowDialog.getLatestDialog(). A click on the view with id vn must record consent and leave the
 * process alive. A click on vp must kill the process and leave consent unrecorded. setUp has to
 * run before launch so that code asking AppManager for the application gets the current test's
 * Robolectric application.
 */
package com.zaltatro.fanxing.splash.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Process;

import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.splash.privacy.PrivacyDialog;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

/**
 * The launcher asks for consent to the agreement and privacy policy first: without it nothing
 * starts, agreeing is remembered, declining ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPrivacyTest {

    @Before
    public void setUp() {
        // A new delegate is installed before every test, so each launch sees that test's
        // RuntimeEnvironment application rather than one from an earlier test.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper for one second runs work posted or delayed by the activity's
        // start-up, so the dialog already exists when getLatestDialog is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void withoutConsentNothingStarts() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        // A null next started activity means nothing was launched while the dialog waits for an
        // answer.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // isPrivacyAgreed is read with false as its argument in all three tests, and here it must
        // report no consent yet.
        assertFalse(PrivacyDialog.isPrivacyAgreed(false));
    }

    @Test
    public void agreeingIsRemembered() {
        launch();
        // The click goes to the view with id vn on the latest dialog, and the two assertions after
        // it show what that click does.
        ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
        assertTrue(PrivacyDialog.isPrivacyAgreed(false));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void decliningEndsTheApp() {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.vp).performClick();
        // ShadowProcess records the kill of this process's own pid instead of ending the test JVM,
        // so the assertion can read it afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(PrivacyDialog.isPrivacyAgreed(false));
    }
}
