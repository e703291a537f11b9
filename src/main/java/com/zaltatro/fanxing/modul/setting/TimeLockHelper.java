/*
 * Enforces a daily usage allowance chosen as a level index into a minute table. startTimeLock
 * stores the level and its allowance in milliseconds, and sets the end to the next local midnight
 * while posting a ToggleEntity with enabled false. consumeLockTime subtracts elapsed time and
 * calls checkTimeLock; once past the end, that moves the end to the next midnight and refills the
 * allowance, otherwise it posts enabled true when the allowance is used up. isTimeLocked applies
 * the same rollover but returns that condition instead of posting, and level 0 turns all these
 * checks off.
 */
package com.zaltatro.fanxing.modul.setting;

import android.util.Log;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

import com.zaltatro.fanxing.modul.mainframe.entity.ToggleEntity;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class TimeLockHelper {

    public static boolean used;

    /**
     * Minutes per level; index 0 means no limit, and the level must be 0 to 7 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] levelMinutes = {0, 5, 10, 20, 30, 40, 60, 120};

    public static int[] getLevels() {
        // Returns the array itself, so a caller that changes it changes every later lookup.
        return levelMinutes;
    }

    public static int getLevelMinutes(int level) {
        return levelMinutes[level];
    }

    public static void startTimeLock(int level) {
        PrefsUtils.put(AppManager.getApplication(), "time_lock_used", true);

        // Runs before the level is stored and posts enabled false right away.
        lockUntilTomorrow();

        PrefsUtils.put(AppManager.getApplication(), "time_lock_level", level);

        long minutes = getLevelMinutes(level);
        // For example, level 3 is 20 minutes, stored as 1,200,000 ms.
        PrefsUtils.put(AppManager.getApplication(), "time_lock_count", minutes * 60 * 1000);
    }

    private static void lockUntilTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Next midnight.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        PrefsUtils.put(AppManager.getApplication(), "time_lock_end", cal.getTimeInMillis());

        ToggleEntity entity = new ToggleEntity();
        entity.enabled = false;
        // Posted on every call, including the rollovers in checkTimeLock and isTimeLocked.
        EventBus.getDefault().post(entity);
    }

    public static void consumeLockTime(long flow) {
        long timeflow = (long) PrefsUtils.get(AppManager.getApplication(), "time_lock_count", 0L);

        timeflow -= flow;

        Log.e("TimeLockHelper", "timeflow:" + timeflow + " flow:" + flow);

        // Clamped at zero so overspending never stores a negative balance: 60,000 left minus
        // 90,000 used stores 0.
        if (timeflow > 0L) {
            PrefsUtils.put(AppManager.getApplication(), "time_lock_count", timeflow);
        } else {
            PrefsUtils.put(AppManager.getApplication(), "time_lock_count", 0L);
        }

        // Run after every update so the rollover and the used-up event follow from each
        // consumption.
        checkTimeLock();
    }

    public static void checkTimeLock() {
        int level = (int) PrefsUtils.get(AppManager.getApplication(), "time_lock_level", 0);
        if (level > 0) {
            long end = (long) PrefsUtils.get(AppManager.getApplication(), "time_lock_end", 0L);
            Log.e("TimeLockHelper", "isOutOfTime end:" + end);
            // Past the end time the day rolls over: a new end is set and the day's allowance is
            // refilled.
            if (System.currentTimeMillis() > end) {
                //超过时间到明天
                lockUntilTomorrow();
                PrefsUtils.put(AppManager.getApplication(), "time_lock_count", getLevelMinutes(level) * 60 * 1000L);
            } else {
                //判断是否超过锁定时间
                long timeflow = (long) PrefsUtils.get(AppManager.getApplication(), "time_lock_count", 0L);
                // Only an exact 0 counts as used up; consumeLockTime clamps at 0, so an overspent
                // allowance reads as 0.
                if (timeflow == 0) {

                    ToggleEntity entity = new ToggleEntity();
                    entity.enabled = true;

                    EventBus.getDefault().post(entity);
                }
            }
        }
    }

    public static boolean isTimeLocked() {
        boolean out = false;
        int level = (int) PrefsUtils.get(AppManager.getApplication(), "time_lock_level", 0);
        if (level > 0) {
            long end = (long) PrefsUtils.get(AppManager.getApplication(), "time_lock_end", 0L);
            Log.e("TimeLockHelper", "isOutOfTime end:" + end);
            if (System.currentTimeMillis() > end) {
                //超过时间到明天
                lockUntilTomorrow();
                // On a rollover this returns false even if the previous day's allowance was used
                // up.
                PrefsUtils.put(AppManager.getApplication(), "time_lock_count", getLevelMinutes(level) * 60 * 1000L);
            } else {
                //判断是否超过锁定时间
                long timeflow = (long) PrefsUtils.get(AppManager.getApplication(), "time_lock_count", 0L);
                if (timeflow == 0) {
                    out = true;
                }
            }
        }
        // True only when the level is above 0, the end is still ahead and the allowance is 0.
        return out;
    }

    public static int getLockLevel() {
        return (int) PrefsUtils.get(AppManager.getApplication(), "time_lock_level", 0);
    }
}
