/*
 * Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share); see com.sina.weibo.sdk.WbSdk.
 * Weibo is not there: nothing is sent, and any result handed back reports failure.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    /**
     * Sends nothing; the SDK's call hands the message to Weibo.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null) {
            callback.onWbShareFail();
        }
    }
}
