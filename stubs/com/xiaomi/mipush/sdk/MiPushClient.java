/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no
 * Xiaomi push service here: nothing is registered and no message or register result is delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    /**
     * Only logs; the SDK's registerPush registers with the Xiaomi service, whose result reaches
     * the PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        Log.w(TAG, "Xiaomi push service not available: not registered");
    }

    public static void unregisterPush(Context context) {
    }

    /** No topic is subscribed without the service. */
    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>();
    }

    public static void subscribe(Context context, String topic, String category) {
        Log.w(TAG, "Xiaomi push service not available: topic " + topic + " not subscribed");
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
        Log.w(TAG, "Xiaomi push service not available: alias not set");
    }

    public static void clearNotification(Context context, int notifyId) {
    }
}
