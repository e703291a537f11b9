/*
 * Starts push with debug mode off by delegating to the shared FanxingPushManager.
 */
package com.zaltatro.fanxing.push.a;

import android.app.Activity;

import com.zaltatro.fanxing.push.FanxingPushManager;

public class PushLauncher {

    public static void startPush(Activity mActivity) {
        FanxingPushManager.getManager().initPush(mActivity, false);
    }
}
