/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. There is no
 * Xiaomi push service here: nothing is registered and no message or register result is delivered.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    /** There is no SDK to log; the logger is not used. */
    public static void setLogger(Context context, LoggerInterface logger) {
    }
}
