package com.zaltatro.shortvideo.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zaltatro.shortvideo.common.base.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The process name decides the process type, which app processes get initialised, and that only
 * the main process runs the subclass's createExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static class TestApplication extends BaseApplication {
        int executorsCreated;
        final AppDelegate delegate;

        TestApplication(Application app) {
            super(app);
            delegate = new AppDelegate(app);
        }

        @Override
        protected AppDelegate createExecutor(Context context) {
            executorsCreated++;
            return delegate;
        }
    }

    private TestApplication initIn(String processName) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                processName, android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        TestApplication application = new TestApplication(app);
        application.init(app);
        return application;
    }

    @Test
    public void secondaryProcessesAreAppProcessesWithoutTheSubclassExecutor() {
        assertEquals(0, initIn("com.zaltatro.coolchild.support").executorsCreated);
        assertEquals(0, BaseApplication.processType);
        assertTrue(BaseApplication.isAppProcess());
        assertFalse(BaseApplication.isMainProcess());

        assertEquals(0, initIn("com.zaltatro.coolchild.pushservice").executorsCreated);
        assertEquals(2, BaseApplication.processType);
        assertTrue(BaseApplication.isAppProcess());

        assertEquals(0, initIn("com.zaltatro.coolchild:filedownloader").executorsCreated);
        assertEquals(3, BaseApplication.processType);
        assertTrue(BaseApplication.isDownloadProcess());
        assertTrue(BaseApplication.isAppProcess());
    }

    @Test
    public void unknownProcessIsNotInitialised() {
        assertEquals(0, initIn("com.other.app").executorsCreated);
        assertEquals(-1, BaseApplication.processType);
        assertFalse(BaseApplication.isAppProcess());
        assertTrue(BaseApplication.processTypeResolved);
    }

    @Test
    public void mainProcessRunsCreateExecutorAndKeepsTheApplicationContext() {
        TestApplication application = initIn("com.zaltatro.coolchild");
        assertEquals(1, application.executorsCreated);
        assertEquals(1, BaseApplication.processType);
        assertTrue(BaseApplication.isMainProcess());
        assertFalse(BaseApplication.isDownloadProcess());
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getAppContext());
    }
}
