/*
 * Static forwarder to a single TrackingListener. init, start and end pass their context and id
 * through when a listener is present and do nothing otherwise.
 */
package com.zaltatro.fanxing.core.tracking;

import android.content.Context;

/**
 * 全局追踪
 */
public class TrackingManager {
    private static TrackingListener listener;


    public static void start(Context context, long id) {
        if (listener != null) {
            listener.start(context, id);
        }
    }

    public static void end(Context context, long id) {
        if (listener != null) {
            listener.end(context, id);
        }
    }

    public static void init(Context context) {
        if (listener != null) {
            listener.init(context);
        }
    }
}
