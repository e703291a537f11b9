/*
 * Stand-in for the Huawei push agent (com.huawei.android.hms.agent / com.huawei.hms), which no
 * registry serves. There are no HMS services here: init fails, and connect and every token request
 * answer with a "not available" result code; no token or message is ever delivered.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * HMS would call these; with no HMS, onReceive finds nothing to hand on.
 */
public abstract class PushReceiver extends BroadcastReceiver {

    /**
     * Empty here, so no broadcast reaches the methods below; the HMS receiver dispatches tokens
     * and messages to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
