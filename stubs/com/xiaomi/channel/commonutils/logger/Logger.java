/* Stand-in for the Xiaomi push SDK's logger (com.xiaomi.channel.commonutils.logger); see com.xiaomi.mipush.sdk.MiPushClient. */
package com.xiaomi.channel.commonutils.logger;

import android.content.Context;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }
}
