/*
 * Posts a message to a Handler's queue and drops it silently when the handler is null; sendMessage
 * takes a pooled Message from Message.obtain and attaches obj.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Sends handler messages, ignoring a null handler.
 */
public class MessageUtil {

    public static void sendEmptyMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public static void sendMessage(Handler handler, int what, Object obj) {
        if (handler != null) {
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }
}
