/*
 * Holds one use event and serializes it on demand. The time is fixed when the object is built,
 * while page id and value can be set at any point before getData. Each getData call writes the
 * type's id and label together with these into a new JSON string.
 */
package com.zaltatro.datacollect.bi.use;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BI use event: its type, the page it happened on and its value, sent as JSON.
 */
public class UseEvent {
    private final BiEventType type;
    /**
     * Taken at construction, not in getData, so an event serialized later still carries the moment
     * it was created.
     */
    private final long time = System.currentTimeMillis();
    /**
     * Starts as "" so getData always writes the key; a null value would leave it out of the JSON.
     */
    private String pageId = "";
    private String value = "";

    public UseEvent(BiEventType type) {
        this.type = type;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getData() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", type.id);
            json.put("label", type.label);
            json.put("page", pageId);
            json.put("value", value);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
