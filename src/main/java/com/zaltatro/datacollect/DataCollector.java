/*
 * Package-private singleton that wraps event and crash payloads into parameter maps for
 * ReportManager and stores channel and app id in SdkConfig static fields.
 */
package com.zaltatro.datacollect;

import com.zaltatro.datacollect.base.report.ReportManager;
import com.zaltatro.datacollect.base.report.ReportUploader;
import com.zaltatro.datacollect.crash.model.CrashInfo;

import java.util.HashMap;
import java.util.Map;

class DataCollector{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile DataCollector instance = new DataCollector();
    String appName = "";

    String channelCode = "";

    String userId = "";

    boolean enabled = false;

    String deviceId = "";

    String token="";

    public static DataCollector getInstance(){
        return instance;
    }

    /**
     * Flushes ReportManager first, then starts an upload with an empty-string argument.
     */
    public void flush(){
        ReportManager.getInstance().flush();
        ReportUploader.getInstance().upload("");
    }

    public void setChannel(String channel) {
        SdkConfig.channel = channel;
    }

    public void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    /**
     * The payload goes under the single key "data", with fixed codes passed unchanged to
     * ReportManager.sendEvent.
     */
    public void reportEvent(String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        ReportManager.getInstance().sendEvent("1", "10054", params);
    }

    public void reportCrash(CrashInfo crashInfo) {
        Map<String, String> params = new HashMap<>();
        // crashInfo must be non-null; its JSON form is stringified into the "data" entry.
        params.put("data",crashInfo.toJson().toString());
        ReportManager.getInstance().sendCrash("3", "", params);
    }
}
