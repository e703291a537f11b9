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

    public static String eventUrl = "http://bi.collect.example/v2/post";
    public static String crashUrl = "http://crash.collect.example/v2/post";
}
