/*
 * Holds one JSONObject and renders it as Ext{json=...} from toString.
 */
package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import org.json.JSONObject;

public class Ext {
    JSONObject json;

    public Ext(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "Ext{" +
                "json=" + json +
                '}';
    }
}
