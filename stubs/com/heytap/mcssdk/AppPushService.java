/*
 * Stand-in for the OPPO/heytap push SDK (com.heytap.mcssdk), which no registry serves. There is
 * no heytap push service here: isSupportPush checks for the service app on the device, register
 * answers the callback with a "not available" code, and no message is delivered.
 */
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;

/**
 * The heytap service would start this to hand messages on; without it nothing starts it.
 */
public class AppPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, CommandMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }
}
