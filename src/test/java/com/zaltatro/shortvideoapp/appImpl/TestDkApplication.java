package com.zaltatro.shortvideoapp.appImpl;

import com.facebook.soloader.SoLoader;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.lang.reflect.Field;

/**
 * The app's own Application for the tests (robolectric.properties names it). Each test starts like
 * a new process: AppManager's once-per-process state is cleared (the test JVM keeps statics between
 * tests), and SoLoader is put in test mode because the host has no native library folder, before
 * the start runs.
 */
public class TestDkApplication extends DkApplication {

    @Override
    public void onCreate() {
        try {
            Field delegate = AppManager.class.getDeclaredField("delegate");
            Field defaultDelegate = AppManager.class.getDeclaredField("defaultDelegate");
            Field initialized = AppManager.class.getDeclaredField("initialized");
            delegate.setAccessible(true);
            defaultDelegate.setAccessible(true);
            initialized.setAccessible(true);
            delegate.set(null, defaultDelegate.get(null));
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
