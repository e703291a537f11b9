/*
 * Drives TimeLockHelper's static calls against the Robolectric application's preferences, and
 * listens on the default EventBus for ToggleEntity events, keeping each one's enabled flag in
 * order. Each test starts a level, then consumes time or moves the stored end date. It then checks
 * three things: the allowance left under "time_lock_count", isTimeLocked, and the toggles posted
 * since the list was last cleared.
 */
package com.zaltatro.fanxing.modul.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.fanxing.modul.mainframe.entity.ToggleEntity;
import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The parental time lock: a level gives a daily allowance, watching uses it up and locks the
 * player, and the next day (past midnight) refills it.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLockHelperTest {
    private static final long MINUTE = 60 * 1000L;

    private Application app;
    private final List<Boolean> toggles = new ArrayList<>();

    @Before
    public void setUp() {
        // Code that reaches the application through AppManager gets the Robolectric one, so the
        // helper writes its preferences to the same store that count() reads.
        AppManager.setDelegate(new AppDelegate(null) {
            @Override
            public Application getApplication() {
                return RuntimeEnvironment.getApplication();
            }
        });
        app = AppManager.getApplication();
        // The default bus is one instance for the whole process, so registering here and
        // unregistering in tearDown keeps a test from collecting another test's toggles.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus finds subscriber methods by the name onEvent; each toggle's flag is appended
     * in the order it is posted.
     */
    public void onEvent(ToggleEntity entity) {
        toggles.add(entity.enabled);
    }

    private long count() {
        // The default of -1 tells a count that was never written apart from a spent allowance of
        // 0.
        return (long) PrefsUtils.get(app, "time_lock_count", -1L);
    }

    @Test
    public void allowanceIsUsedUpThenLocks() {
        TimeLockHelper.startTimeLock(2);
        assertEquals(2, TimeLockHelper.getLockLevel());
        // Level 2 gives an allowance of 10 minutes.
        assertEquals(10 * MINUTE, count());

        TimeLockHelper.consumeLockTime(4 * MINUTE);
        assertEquals(6 * MINUTE, count());
        assertFalse(TimeLockHelper.isTimeLocked());

        toggles.clear();
        // Seven minutes against the six left would give -1 minute, but the stored count stops at
        // 0. The last toggle posted is true, turning the lock on.
        TimeLockHelper.consumeLockTime(7 * MINUTE);
        assertEquals(0L, count());
        assertTrue(TimeLockHelper.isTimeLocked());
        assertEquals(Boolean.TRUE, toggles.get(toggles.size() - 1));
    }

    @Test
    public void lockEndsAtNextMidnight() {
        TimeLockHelper.startTimeLock(1);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis((long) PrefsUtils.get(app, "time_lock_end", 0L));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Comparing the day of the year holds across month ends; at the end of a year both sides
        // are 1.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, end.get(Calendar.MINUTE));
        assertEquals(0, end.get(Calendar.SECOND));
    }

    @Test
    public void spentAllowanceIsRefilledAfterMidnight() {
        TimeLockHelper.startTimeLock(3);
        TimeLockHelper.consumeLockTime(30 * MINUTE);
        assertTrue(TimeLockHelper.isTimeLocked());

        // The day is over: the stored end lies in the past.
        PrefsUtils.put(app, "time_lock_end", System.currentTimeMillis() - 1000L);
        toggles.clear();
        TimeLockHelper.checkTimeLock();

        // Level 3 refills to 20 minutes, which is why the earlier 30 minutes used it all up. The
        // first toggle after the check is false, lifting the lock, and a new end is stored in the
        // future.
        assertEquals(20 * MINUTE, count());
        assertEquals(Boolean.FALSE, toggles.get(0));
        assertFalse(TimeLockHelper.isTimeLocked());
        assertTrue((long) PrefsUtils.get(app, "time_lock_end", 0L) > System.currentTimeMillis());
    }

    @Test
    public void levelZeroNeverLocks() {
        // Level 0 sets no allowance that consuming could exhaust.
        TimeLockHelper.startTimeLock(0);
        TimeLockHelper.consumeLockTime(5 * MINUTE);
        assertFalse(TimeLockHelper.isTimeLocked());
    }
}
