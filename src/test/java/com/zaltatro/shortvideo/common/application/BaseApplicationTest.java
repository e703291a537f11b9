/*
 * Fakes the running-process list so that the current pid carries a chosen name, then builds and
 * initialises a TestApplication. It then reads back the static process fields on BaseApplication.
 * Every call to executorsCreatedIn overwrites those statics, so the assertions after a call must
 * read them before the next call. The main process name must give type 1 and exactly one
 * createExecutor call. The names with the support and pushservice suffixes must give types 0 and
 * 2, the filedownloader name type 3, and a foreign name -1, all with no executor created.
 */
package com.zaltatro.shortvideo.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The process name decides the process type, which processes are initialised, and that only the
 * main process runs the subclass's createExecutor.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static class TestApplication extends BaseApplication {
        /**
         * The count belongs to each instance, so every call sees only the createExecutor runs of
         * the application it built.
         */
        int executorsCreated;

        TestApplication(Application app) {
            super(app);
        }

        @Override
        protected AppDelegate createExecutor(Context context) {
            // Counting happens before the delegate is built, so the count shows whether init
            // reached createExecutor at all.
            executorsCreated++;
            // AppManager keeps the first delegate of the process, so it follows the current
            // test's application like the other tests' delegates do.
            return new AppDelegate(null) {
                @Override
                public Application getApplication() {
                    return RuntimeEnvironment.getApplication();
                }
            };
        }
    }

    private static int executorsCreatedIn(String processName) {
        Application app = RuntimeEnvironment.getApplication();
        // The entry uses this process's pid, so looking up the process by pid finds the chosen
        // name.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                processName, android.os.Process.myPid(), null);
        // A single-entry list replaces the list set by the previous call rather than adding to it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        TestApplication application = new TestApplication(app);
        // Process resolution and createExecutor are triggered by init, not by the constructor.
        application.init(app);
        return application.executorsCreated;
    }

    @Test
    public void processNameDecidesTypeAndInitialisation() {
        assertEquals(1, executorsCreatedIn("com.zaltatro.coolchild"));
        assertEquals(1, BaseApplication.processType);
        assertTrue(BaseApplication.isMainProcess());
        // After the main-process init, getAppContext must return the very Robolectric application
        // that was passed to init.
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.getAppContext());

        assertEquals(0, executorsCreatedIn("com.zaltatro.coolchild.support"));
        assertEquals(0, BaseApplication.processType);
        assertTrue(BaseApplication.isAppProcess());
        assertFalse(BaseApplication.isMainProcess());

        assertEquals(0, executorsCreatedIn("com.zaltatro.coolchild.pushservice"));
        assertEquals(2, BaseApplication.processType);
        assertTrue(BaseApplication.isAppProcess());

        assertEquals(0, executorsCreatedIn("com.zaltatro.coolchild:filedownloader"));
        assertEquals(3, BaseApplication.processType);
        assertTrue(BaseApplication.isDownloadProcess());

        assertEquals(0, executorsCreatedIn("com.other.app"));
        // A name that matches no process kind gives -1, yet processTypeResolved is still true, so
        // resolution counts as done even without a match.
        assertEquals(-1, BaseApplication.processType);
        assertFalse(BaseApplication.isAppProcess());
        assertTrue(BaseApplication.processTypeResolved);
    }
}
