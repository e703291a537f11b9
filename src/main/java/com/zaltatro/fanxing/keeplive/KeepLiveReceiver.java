package com.zaltatro.fanxing.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时，按配置启动保活服务
 */
public class KeepLiveReceiver extends BroadcastReceiver {

    private final String logTag = "KeepLive";

    @Override
    public void onReceive(Context context, Intent intent) {

        // With the pref off, any broadcast is ignored. The action is read but not used.
        if (KeepLiveHelper.isKeepLiveReceiverEnabled()) {
            String action = intent.getAction();
            KeepLiveHelper.startKeepLive();

        }
    }

}
