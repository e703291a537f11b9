/*
 * Robolectric tests of the launcher's storage and phone-state permission flow up to the main
 * frame. The first test goes through the consent dialog, the launcher's storage explanation and
 * the system request, then checks the manifest, grants everything and checks that the main frame
 * starts and that one launch is reported to the development server. The second test refuses one
 * permission and grants it from the app's settings page. Each test drives the dialogs through
 * ShadowDialog and mimics leaving and returning with the activity controller's lifecycle calls,
 * handing back results with receiveResult.
 */
package com.zaltatro.fanxing.splash.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.zaltatro.coolchild.R;
import com.zaltatro.devserver.AppAtDevServer;
import com.zaltatro.devserver.DevServer;
import com.zaltatro.fanxing.shortvideo.utils.PermissionHelper;
import com.zaltatro.shortvideoapp.module.homepage.home.MainFrameActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A person who has not granted storage: after consent the launcher explains why it needs storage, and
 * "确定" brings up the system's permission request, which a device grants (the manifest declares what
 * it asks for, and its target keeps the storage that the app writes to); once granted, the main frame opens,
 * and the launch has sent one start event and one APM launch report to the development server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {
    /** The APM launch report (StatEvents.launch) as its body reads. */
    private static final String LAUNCH = "\"a\":\"启动\"";
    /**
     * Started only by the first test, so it may be null in tearDown.
     */
    private DevServer dev;

    @After
    public void tearDown() throws Exception {
        if (dev != null) {
            AppAtDevServer.stop(dev);
        }
    }

    @Test
    public void confirmingAsksTheSystemAndGrantingGoesOn() throws Exception {
        dev = AppAtDevServer.start();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // vn is the consent dialog's accept view.
        ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("存储"));
        // button1 is the explanation's confirm button, which starts the system request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        // The launcher must ask through the system's permission request intent, with exactly the
        // names in storagePermissions.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        assertArrayEquals(PermissionHelper.storagePermissions,
                request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A device refuses an undeclared permission, and write access to the storage paths for a
        // target above 29 or without the legacy storage model.
        PackageInfo app = splash.getPackageManager().getPackageInfo(splash.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission asked for must be declared in the manifest.
        assertTrue(Arrays.asList(app.requestedPermissions).containsAll(Arrays.asList(PermissionHelper.storagePermissions)));
        // The target must be at most Q (29), and the app must request legacy external storage.
        assertTrue(app.applicationInfo.targetSdkVersion <= Build.VERSION_CODES.Q);
        assertTrue(app.applicationInfo.hasRequestedLegacyExternalStorage());

        // The system's request screen covers the launcher until the person has answered.
        controller.pause();
        // Permissions are granted before the result arrives, since the launcher may check them
        // directly rather than read the results array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        // One result per asked permission, in the same order as the names.
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PermissionHelper.storagePermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        controller.resume();
        // One second of main-looper time lets the launcher open the main frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // One launch: one start event and one APM launch report (a second would follow at once).
        AppAtDevServer.await(() -> !dev.biEvents().isEmpty() && dev.apmPosts().stream().anyMatch(p -> p.contains(LAUNCH)));
        // Waits half a second after the first report, so a duplicate sent right after it would be
        // counted below.
        Thread.sleep(500);
        // Counts only events whose id is 1.
        assertEquals(1, dev.biEvents().stream().filter(e -> e.get("id").getAsInt() == 1).count());
        assertEquals(1, dev.apmPosts().stream().filter(p -> p.contains(LAUNCH)).count());
    }

    @Test
    public void afterTheRefusalOfThePhoneStateTheLauncherGoesOnOnceItIsAllowedInTheSettingsPage() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.vn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        // Storage allowed, the phone state refused.
        controller.pause();
        // Only the first entry is granted, to match the results below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions[0]);
        shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PermissionHelper.storagePermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing the second permission brings a dialog whose message names the phone state.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("手机状态"));

        // Refused: "去设置" opens the app's settings page, where the person allows it and comes back.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The dialog's confirm button opens the app's settings page for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Leaving for settings pauses and stops the launcher. The permission is granted while it
        // is away.
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.storagePermissions);
        // Restart, the result and resume follow the order a return from settings takes.
        controller.restart();
        // The settings page returns RESULT_CANCELED, so the launcher must go on from the granted
        // permissions, not from the result code.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainFrameActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
