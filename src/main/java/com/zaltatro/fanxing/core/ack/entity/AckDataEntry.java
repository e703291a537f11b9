/*
 * Wraps one ACK item's JSON so that its id and version can be read and changed as fields while
 * every other key is kept. toJson writes the fields back into the same object before serialising
 * it.
 */
package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ACK data item: its id, its version and the rest of its JSON as given.
 */
public class AckDataEntry {
    public Integer id;
    public int version;
    private JSONObject json;

    /**
     * Empty or bad JSON gives an entry with no id and version 0.
     */
    public AckDataEntry(String json) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            this.json = new JSONObject();
        }
        if (this.json.has("id")) {
            this.id = this.json.optInt("id");
        }
        this.version = this.json.optInt("version");
    }

    public String toJson() {
        try {
            // With id null, JSONObject.put removes the id key, so an entry built without one stays
            // without one.
            json.put("id", id);
            json.put("version", version);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}
