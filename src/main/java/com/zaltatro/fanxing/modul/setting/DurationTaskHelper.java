/*
 * Tracks a daily 30-minute watch task in preferences. For a logged-in user, checkTaskFromServer
 * asks the task service whether the task is already done; if so it stores the done flag and end
 * time and posts the shared event, otherwise it starts the ticker. The ticker runs on one static
 * handler once a second, adds 1000 ms to the stored total while the app is in the foreground, and
 * marks the task done at 30 minutes. reset clears the total and the done flag but keeps the end
 * time.
 */
package com.zaltatro.fanxing.modul.setting;

import android.os.Handler;

import com.zaltatro.common.net.ResponseCallback;
import com.zaltatro.common.net.ServiceLocator;
import com.zaltatro.common.entity.BaseResponse;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.DeviceUtils;
import com.zaltatro.shortvideo.common.util.PrefsUtils;
import com.zaltatro.shortvideoapp.module.player.event.BooleanFlag;
import com.zaltatro.shortvideoapp.module.player.entity.QuestTaskInfo;
import com.zaltatro.fanxing.core.common.session.LoginSession;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class DurationTaskHelper {

    public static void reset() {
        PrefsUtils.put(AppManager.getApplication(), "duration_task_last", 0);
        PrefsUtils.put(AppManager.getApplication(), "duration_task_done", 0);
    }

    /**
     * Sets only the hour to 0, so minutes, seconds and milliseconds keep their current values: at
     * 14:25:10 the compared time is 00:25:10 today. With no stored end, the default 0 makes this
     * true.
     */
    public static boolean isPastDailyReset() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long end = (long) PrefsUtils.get(AppManager.getApplication(), "duration_task_end", 0L);
        return cal.getTimeInMillis() >= end;
    }

    public static void checkTaskFromServer() {
        if (!LoginSession.isLoggedIn()) {
            return;
        }
        ServiceLocator.getInstance().getTaskService().requestQuestTaskInfo(new ResponseCallback<BaseResponse<QuestTaskInfo>>() {
            @Override
            public void onSuccess(BaseResponse<QuestTaskInfo> response) {
                if (response.data.is_watch == 1) {
                    PrefsUtils.put(AppManager.getApplication(), "duration_task_done", 1);
                    PrefsUtils.put(AppManager.getApplication(), "duration_task_end", System.currentTimeMillis());
                    // The same shared event instance is posted every time.
                    EventBus.getDefault().post(taskEvent);
                } else {
                    startTicking();
                }

            }
        });
    }

    static BooleanFlag taskEvent = new BooleanFlag();

    /**
     * Created once at class load with the no-argument constructor, so it uses the looper of the
     * thread that loads the class.
     */
    static Handler handler = new Handler();

    /**
     * 1秒后开始计时
     */
    public static void startTicking() {

        // Removing first keeps at most one pending ticker when startTicking is called repeatedly.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000L);
    }

    /**
     * 应用在前台时每秒累计1000ms，累计满30分钟视为任务完成
     */
    static Runnable ticker = new Runnable() {

        @Override
        public void run() {
            // Stops when logged out or when the task is done; otherwise keeps ticking.
            if (!LoginSession.isLoggedIn() || isTaskDone()) {
                return;
            }
            if (DeviceUtils.isAppInForeground(AppManager.getApplication())) {

                // The key holds milliseconds; each tick adds 1000.
                int lastMillis = (int) PrefsUtils.get(AppManager.getApplication(), "duration_task_last", 0) + 1000;

                handler.removeCallbacks(this);
                // 1800 * 1000 is 1,800,000 ms, thirty minutes. From a stored 1,799,000 the new
                // total reaches the limit, so the task is marked done, nothing is reposted, and
                // the stored total stays at 1,799,000.
                if (lastMillis < 1800 * 1000) {
                    handler.postDelayed(this, 1000L);
                    PrefsUtils.put(AppManager.getApplication(), "duration_task_last", lastMillis);
                } else {
                    PrefsUtils.put(AppManager.getApplication(), "duration_task_done", 1);
                    PrefsUtils.put(AppManager.getApplication(), "duration_task_end", System.currentTimeMillis());
                }

                //重复post
                EventBus.getDefault().post(taskEvent);
            } else {
                // In the background time is not counted, but the ticker keeps polling each second.
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public static boolean isTaskDone() {
        // The default of -1 means a missing key reads as not done.
        return (int) PrefsUtils.get(AppManager.getApplication(), "duration_task_done", -1) > 0;
    }

    /**
     * Milliseconds accumulated so far.
     */
    public static int getLastDuration() {
        return (int) PrefsUtils.get(AppManager.getApplication(), "duration_task_last", 0);
    }
}
