/*
 * Drives UpdateHelper.showUpdateDialog with AppUpdate values built by update(). The tests click
 * the dialog buttons R.id.c7 and R.id.c8, then idle the main looper so the click handlers' posted
 * work runs before the next check. The receiver tests fake the PackageManager: the archive info
 * for a temp APK carries one signature, and the installed app is given "0a0b0c". A
 * download-complete broadcast is then fed straight to UpdateHelper.DownloadReceiver. The
 * PrefsUtils "downloadId" value shows whether the install step ran: it is -1 afterwards, and the
 * default 0 if the step never ran.
 */
package com.zaltatro.fanxing.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The update offer: at launch a version the user turned down is not offered again unless the
 * update is forced; a downloaded APK is installed only when it is signed like the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest {
    private Application app;

    @Before
    public void setUp() {
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Read back through AppManager, the same way the code under test reaches the application.
        app = AppManager.getApplication();
    }

    /**
     * force 1 marks the update as forced and 0 as optional.
     */
    private static AppUpdate update(int version, int force) {
        AppUpdate update = new AppUpdate();
        update.newVersion = version;
        update.forceUpdate = force;
        update.description = "notes";
        update.setupFile = "http://127.0.0.1/app.apk";
        return update;
    }

    @Test
    public void declinedVersionIsNotOfferedAgainAtLaunch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true is the launch check. The call returns the shown dialog, or null when the version is
        // not offered.
        Dialog first = UpdateHelper.showUpdateDialog(activity, true, update(23100, 0));
        assertNotNull(first);
        // Declining is what records 23100. The idle lets that recording finish before the launch
        // check is repeated.
        first.findViewById(R.id.c7).performClick();
        ShadowLooper.idleMainLooper();

        // Same version, still at launch, and not forced: nothing is shown.
        assertNull(UpdateHelper.showUpdateDialog(activity, true, update(23100, 0)));
        // A later version, a check the user asked for, and a forced update are still offered.
        assertNotNull(UpdateHelper.showUpdateDialog(activity, true, update(23200, 0)));
        assertNotNull(UpdateHelper.showUpdateDialog(activity, false, update(23100, 0)));
        Dialog forced = UpdateHelper.showUpdateDialog(activity, true, update(23100, 1));
        assertNotNull(forced);
        // On a forced update the decline button is hidden, so the offer cannot be turned down.
        assertEquals(View.GONE, forced.findViewById(R.id.c7).getVisibility());
    }

    @Test
    public void upgradeWithoutASetupFileOnlyClosesTheOffer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdate update = update(23100, 0);
        // With no setup file, the c8 button has nothing to download.
        update.setupFile = null;
        Dialog dialog = UpdateHelper.showUpdateDialog(activity, false, update);
        dialog.findViewById(R.id.c8).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // No activity was started, so nothing was handed on to download or install.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private File downloadedApk(String signature) throws Exception {
        // A real empty file in the cache. Only the shadow's archive info decides its signature.
        File apk = File.createTempFile("update", ".apk", app.getCacheDir());
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(signature)};
        // From here on, getPackageArchiveInfo for this path returns the fake info.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }

    private void completeDownload(File apk) {
        // Sets the installed app's own signature. "0a0b0c" then matches and "0d0e0f" does not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        // The receiver is built with the APK path and called directly, with no DownloadManager
        // involved.
        new UpdateHelper.DownloadReceiver(apk.getAbsolutePath())
                .onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Test
    public void apkSignedLikeTheAppGoesToInstall() throws Exception {
        completeDownload(downloadedApk("0a0b0c"));
        // The install step records the download before asking to install.
        assertEquals(-1, PrefsUtils.get(app, "downloadId", 0));
    }

    @Test
    public void apkWithAnotherSignatureIsNotInstalled() throws Exception {
        completeDownload(downloadedApk("0d0e0f"));
        // 0 is the default passed to get, so the install step never wrote the key.
        assertEquals(0, PrefsUtils.get(app, "downloadId", 0));
    }
}
