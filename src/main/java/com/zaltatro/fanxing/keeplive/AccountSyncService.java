package com.zaltatro.fanxing.keeplive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system sync framework; every bind returns the binder of one shared adapter.
 */
public class AccountSyncService extends Service {

    /**
     * 用于保活的同步适配器，全局只创建一次
     */
    private static AccountSyncAdapter syncAdapter = null;

    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock keeps two onCreate calls from each building an adapter, so only one instance
        // ever exists.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which fills syncAdapter.
        return syncAdapter.getSyncAdapterBinder();
    }
}
