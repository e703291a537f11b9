/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. There is no
 * Meizu push service here: nothing is registered, no push id exists and no message is delivered.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "MzPushManager";

    /**
     * Only logs; the SDK's register asks the Meizu service for a push id, which later reaches the
     * receiver.
     */
    public static void register(Context context, String appId, String appKey) {
        Log.w(TAG, "Meizu push service not available: not registered");
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    /** No push id without the service. */
    public static String getPushId(Context context) {
        return null;
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
    }

    public static void unSubScribeAllTags(Context context, String appId, String appKey, String pushId) {
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
    }
}
