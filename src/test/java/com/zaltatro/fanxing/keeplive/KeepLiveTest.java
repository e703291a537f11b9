/*
 * Checks the keep-alive pieces against Robolectric's application. The receiver starts a service
 * only when the KEEP_LIVE_RECEIVER preference is on, and it picks the job service or the fallback
 * service by SDK level. The job service, with its preferences on, returns START_STICKY, schedules
 * a periodic persisted job with id 1 and starts FakeService. setUp installs an AppManager delegate
 * first, so the code under test and the test use the same application.
 */
package com.zaltatro.fanxing.keeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveTest {
    private Application app;

    @Before
    public void setUp() {
        // Only getApplication is overridden; the null constructor argument is passed as given.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        // Only the first delegate set is kept: use the application the code itself sees.
        app = AppManager.getApplication();
    }

    @Test
    public void receiverStartsTheJobServiceOnlyWhenItsPrefIsOn() {
        // Before the preference is written, a user-present broadcast starts no service.
        new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());

        PrefsUtils.put(app, "KEEP_LIVE_RECEIVER", true);
        new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // API 21 and up: the JobService, not the fallback KeepLiveService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveJobService.class.getName(), started.getComponent().getClassName());

        // Below API 21 there is no JobScheduler: the fallback KeepLiveService.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            new KeepLiveReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        started = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void jobServiceSchedulesItselfAndStaysStickyByPrefs() {
        PrefsUtils.put(app, "START_JOB_SCHEDULER", true);
        PrefsUtils.put(app, "SERVICE_START_STICKY", 1);
        // create runs onCreate, and onStartCommand is then called directly with flags 0 and start
        // id 1.
        KeepLiveJobService service = Robolectric.buildService(KeepLiveJobService.class).create().get();

        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // getPendingJob returns null when no job has that id, so a missing schedule fails on the
        // next line.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(KeepLiveJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        Intent fake = shadowOf(app).getNextStartedService();
        assertEquals(FakeService.class.getName(), fake.getComponent().getClassName());
    }
}
