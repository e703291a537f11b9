package com.zaltatro.shortvideoapp.module.record.recordopt;

import android.Manifest;
import android.app.Activity;

import com.zaltatro.shortvideo.common.base.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H16SmokeTmpTest {
    @Test
    public void opens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.registerActivity(other);
        ActivityController<FxShortVideoRecorderActivity> c = Robolectric.buildActivity(FxShortVideoRecorderActivity.class).setup();
        System.out.println("H16SMOKE finishing=" + c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
