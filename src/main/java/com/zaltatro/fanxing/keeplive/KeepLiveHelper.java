package com.zaltatro.fanxing.keeplive;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.PrefsUtils;

public class KeepLiveHelper {

    /**
     * 开始保活
     */
    public static void startKeepLive() {

        // Any caller must have the application set up in AppManager first.
        Context context = AppManager.getApplication();
        // API 21 and up starts the job service, and earlier versions start KeepLiveService.
        context.startService(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new Intent(context, KeepLiveJobService.class) : new Intent(context, KeepLiveService.class));
    }

    /**
     * 是否启用广播保活
     */
    public static boolean isKeepLiveReceiverEnabled() {
        // Defaults to false when the key was never stored.
        return (Boolean) PrefsUtils.get(AppManager.getApplication(), "KEEP_LIVE_RECEIVER", false);
    }

    /**
     * 服务是否以START_STICKY方式启动
     */
    public static boolean isServiceStartSticky() {
        // The value is stored as an int. Only 1 counts as enabled, and the default -1 means
        // disabled.
        return (int) PrefsUtils.get(AppManager.getApplication(), "SERVICE_START_STICKY", -1) == 1;
    }

    /**
     * 是否启用JobScheduler保活
     */
    public static boolean isJobSchedulerEnabled() {
        return (Boolean) PrefsUtils.get(AppManager.getApplication(), "START_JOB_SCHEDULER", false);
    }
}
