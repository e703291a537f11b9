package com.zaltatro.datacollect.base.cache;

/**
 * One cached report: saveKey "1" for BI events, "3" for crashes; type is the report id.
 */
public class CacheItem {
    long id = -1;
    private final String saveKey;
    private final String type;
    private final String data;
    private final long time;

    public CacheItem(String saveKey, String type, String data, long time) {
        this.saveKey = saveKey;
        this.type = type;
        this.data = data;
        this.time = time;
    }

    public String getSaveKey() {
        return saveKey;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public long getTime() {
        return time;
    }
}
