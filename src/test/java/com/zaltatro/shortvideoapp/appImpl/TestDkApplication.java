package com.zaltatro.shortvideoapp.appImpl;

import com.facebook.soloader.SoLoader;

/**
 * The app's own Application for the tests (robolectric.properties names it): the host has no
 * native library folder, so SoLoader is put in test mode before the start runs Fresco.initialize.
 */
public class TestDkApplication extends DkApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
