/*
 * Registers two Robolectric activities with AppManager and reads its top activity and activity
 * count after each change. Counts are checked against the count taken at the start, because the
 * registry is static and may still hold activities left by other tests. Finishing an activity is
 * enough to remove it from both the top and the count, while an activity that is not finishing
 * stays until it is unregistered.
 */
package com.zaltatro.shortvideo.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity registry the app uses for its top page: newest registered is on top, finishing
 * pages drop out, unregistering removes a page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Test
    public void topActivityIsTheNewestPageStillRunning() {
        int before = AppManager.getActivityCount();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        AppManager.registerActivity(first);
        AppManager.registerActivity(second);
        // The most recently registered activity is the top one.
        assertSame(second, AppManager.getTopActivity());
        assertEquals(before + 2, AppManager.getActivityCount());

        // Only finish() is called here, without unregister, so AppManager must skip finishing
        // activities when it picks the top and counts.
        second.finish();
        assertSame(first, AppManager.getTopActivity());
        assertEquals(before + 1, AppManager.getActivityCount());

        // Unregistering the remaining activity brings the count back to its starting value, which
        // leaves the static registry as the test found it.
        AppManager.unregisterActivity(first);
        assertEquals(before, AppManager.getActivityCount());
    }
}
