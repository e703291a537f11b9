package com.zaltatro.shortvideoapp.appImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zaltatro.coolchild.R;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideo.common.application.BaseApplication;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the manifest's Application runs DkAppImpl.init, which sets the process type and the
 * delegate and starts the modules; the launcher leads, once consent is given, to the main frame
 * with its five bottom tabs, which closes again (SplashPrivacyTest: no consent shows the dialog,
 * declining ends the app).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void initSetsProcessTypeAndDelegate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DkApplication);
        assertEquals(1, BaseApplication.processType);
        assertTrue(BaseApplication.isMainProcess());
        assertSame(RuntimeEnvironment.getApplication(), AppManager.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), DkAppImpl.getAppContext());
        assertTrue(Fresco.hasBeenInitialized());
    }

    @Test
    public void consentLeadsToTheMainFrameWithItsTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ((ViewGroup) main.get().findViewById(R.id.aab)).getChildCount());
        // Closing it stops the dynamic-resource downloads, through the FileDownloader the start set up.
        main.pause().stop().destroy();
    }
}
