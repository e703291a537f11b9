/*
 * Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), which no registry serves in this API. The
 * Weibo app is not present on this host: the SDK reports it as not installed, and a share that
 * still comes back reports failure.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /**
     * Empty; the SDK's install initializes it with info.
     */
    public static void install(Context context, AuthInfo info) {
    }

    public static boolean isWbInstall(Context context) {
        return false;
    }
}
