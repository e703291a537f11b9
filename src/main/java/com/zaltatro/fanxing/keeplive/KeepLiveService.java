package com.zaltatro.fanxing.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 保活服务（API 21 以下，没有 JobScheduler 时使用）
 */
public class KeepLiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Promotes to foreground, then picks the restart mode from prefs like KeepLiveJobService.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new Notification());
        if (KeepLiveHelper.isServiceStartSticky()) {
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepLiveHelper.isServiceStartSticky()) {
            KeepLiveHelper.startKeepLive();
        }
    }
}
