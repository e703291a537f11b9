/*
 * Flattens a cached crash's JSON into a map for a ReportPayload and adds the cache time under
 * "time".
 */
package com.zaltatro.datacollect.crash.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A cached crash read back for sending: the fields of its JSON plus the time it was cached.
 */
public class CrashRecord {
    private final JSONObject json;
    /**
     * Stays 0 until setTime is called; toMap writes whatever value is set.
     */
    private long time;

    public CrashRecord(JSONObject json) {
        this.json = json;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        // Put after the JSON keys, so a "time" key from the JSON is replaced by the cache time.
        map.put("time", time);
        return map;
    }
}
