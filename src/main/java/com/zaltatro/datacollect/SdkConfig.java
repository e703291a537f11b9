package com.zaltatro.datacollect;

/**
 * Settings of the data collection: who reports (app id, key, channel, client type) and where the
 * BI events and the crash reports are posted.
 */
public class SdkConfig {
    public static String appId = "";
    public static String appKey = "";
    public static String channel = "";
    public static int clientType = 43;
    public static boolean debugEnabled = false;

    public static final String EVENT_URL = "http://bi.collect.example/v2/post";
    public static final String CRASH_URL = "http://crash.collect.example/v2/post";
    /** EVENT_URL and CRASH_URL unless the app points them elsewhere before DataCollectSdk.init. */
    public static String eventUrl = EVENT_URL;
    public static String crashUrl = CRASH_URL;
}
