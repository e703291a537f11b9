/*
 * Stand-in for the Weibo SDK's token store (com.sina.weibo.sdk.auth); see WbSdk. No Weibo sign-in
 * happens here, so there is never a token to keep; clear drops the store all the same.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {

    private static final String PREFS = "com_weibo_sdk_android";

    public static void clear(Context context) {
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
