package com.zaltatro.fanxing.keeplive;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zaltatro.coolchild.R;

/**
 * Takes the keep-alive service's foreground notification (same id 1) and stops at once, so the
 * notification goes with it while the keep-alive service stays in the foreground.
 */
public class FakeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new Notification.Builder(this, "keep_live")
                    .setSmallIcon(R.drawable.a4_)
                    .build());
        } else {
            startForeground(1, new Notification());
        }
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }
}
