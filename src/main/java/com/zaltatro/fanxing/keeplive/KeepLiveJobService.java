package com.zaltatro.fanxing.keeplive;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.coolchild.R;
import com.zaltatro.shortvideo.common.base.AppManager;

/**
 * 继承JobService的保活服务
 */
public class KeepLiveJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start promotes to foreground, may start FakeService, reschedules the job when enabled,
     * then picks the restart mode from prefs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        //将服务提升为前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("keep_live", "keep_live", NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, "keep_live")
                    .setSmallIcon(R.drawable.a4_)
                    .build());
        } else {
            startForeground(1, new Notification());
        }
        //API 18及以上时，再启动FakeService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startService(new Intent(this, FakeService.class));
        }

        //按配置用JobScheduler定期调度本服务
        if (KeepLiveHelper.isJobSchedulerEnabled()) {
            try {
                JobScheduler scheduler = (JobScheduler) AppManager.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job id 1 with the same component replaces any earlier schedule, so repeated
                // starts keep one periodic job. The period is 30000 ms, which is 30 seconds.
                @SuppressLint("WrongConstant") JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(AppManager.getApplication(), KeepLiveJobService.class))
                        .setPeriodic(30000)
                        .setPersisted(true)
                        .build();
                scheduler.schedule(jobInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (KeepLiveHelper.isServiceStartSticky()) {
            return START_STICKY;

        } else {
            // When the pref is off, the base class decides the restart mode.
            return super.onStartCommand(intent, flags, startId);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The same sticky pref also makes the service restart itself on destroy.
        if (KeepLiveHelper.isServiceStartSticky()) {
            KeepLiveHelper.startKeepLive();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false means the job has no work left, and the system gets the service running
        // through the job schedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
