/*
 * Initializes collection by storing the context, installing crash handling, recording channel and
 * app id in SdkConfig, and flushing pending reports.
 */
package com.zaltatro.datacollect;

import android.content.Context;

import com.zaltatro.datacollect.crash.CrashHandler;
import com.zaltatro.datacollect.util.AppContext;

public class DataCollectSdk {

    public static String appKey = "";

    public static void init(Context context,String appKey,String channel){
        AppContext.setContext(context);
        CrashHandler.init(context);
        DataCollector.getInstance().setChannel(channel);
        DataCollector.getInstance().setAppId(appKey);
        DataCollector.getInstance().flush();
        DataCollectSdk.appKey = channel;
    }
}
