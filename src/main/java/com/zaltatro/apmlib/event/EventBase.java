/*
 * Base of dispatched events whose params come from two sources merged into one fresh map per call.
 */
package com.zaltatro.apmlib.event;

import com.zaltatro.apmlib.event.util.ParamList;

import java.util.HashMap;

/**
 * An event the Dispatcher sends: subclasses fill paramList (and extras) in fillParams, and
 * buildParams joins both into the map handed to EventSender.
 */
public abstract class EventBase {

    protected ParamList paramList = new ParamList();
    protected HashMap<String, Object> extras = new HashMap<String, Object>();

    protected abstract void fillParams();

    /**
     * Sync events are sent on the submitting thread; others on the TaskExecutor.
     */
    public boolean isSync() {
        return false;
    }

    public void onNetworkUnavailable() {
    }

    /**
     * fillParams runs on every call, before the map is built. Later paramList pairs overwrite
     * earlier ones with the same key, and extras are put last, so they win over any pair.
     */
    public HashMap<String, Object> buildParams() {
        fillParams();
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (ParamList.Pair item : paramList.getItems()) {
            map.put(item.getKey(), item.getValue());
        }
        map.putAll(extras);
        return map;
    }
}
