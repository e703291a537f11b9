/*
 * Caches which URL hosts belong to a DNS host key, with a version, and converts that record to and
 * from JSON. toJson writes host_key, version and a url_hosts array of strings; the JSON
 * constructor reads the same keys back, accepting each url_hosts entry either as a plain string or
 * as an object with url_host.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dns域名对应的Ack地址缓存实体
 */
public class DnsHostConfig {
    public String host;
    public int version;
    public List<String> urlHosts;

    public DnsHostConfig(String key, int version, List<String> hosts){
        host = key;
        this.version = version;
        this.urlHosts = hosts;
    }

    public DnsHostConfig(String json) {
        // A null or empty string leaves host and urlHosts null and version 0, unlike a JSON object
        // without version, which gives -1.
        if(!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);

                host = jsonObject.optString("host_key");
                version = jsonObject.optInt("version", -1);

                JSONArray urlHostList = jsonObject.optJSONArray("url_hosts");
                // urlHosts stays null when url_hosts is missing or empty, and ends up an empty
                // list if every entry is skipped.
                if(urlHostList != null && urlHostList.length() > 0) {
                    urlHosts = new ArrayList<String>();
                    for(int i=0; i < urlHostList.length(); i++) {
                        JSONObject obj = urlHostList.optJSONObject(i);
                        // Entries must be objects with a non-empty "url_host" or non-empty plain
                        // strings; other entries are skipped.
                        if((obj != null) && (!TextUtils.isEmpty(obj.optString("url_host"))) ) {
                            urlHosts.add(obj.optString("url_host"));
                        } else if (urlHostList.opt(i) instanceof String
                                && !TextUtils.isEmpty((String) urlHostList.opt(i))) {
                            urlHosts.add((String) urlHostList.opt(i));
                        }
                    }
                }
            }catch(JSONException e) {
                // Only the JSONObject constructor above can throw, so malformed input leaves every
                // field at its default.
                e.printStackTrace();
            }
        }
    }

    public String toJson() {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // An empty host is written as an empty string so the key is always present; a null
            // urlHosts becomes an empty array.
            jsonObject.put("host_key",(TextUtils.isEmpty(host)?"":host) );
            jsonObject.put("version",version );

            JSONArray urlHostList = new JSONArray();
            if(urlHosts != null) {
                for(int i=0; i < urlHosts.size(); i++) {
                    // Written as plain strings, which the JSON constructor also reads back.
                    urlHostList.put(urlHosts.get(i));
                }
            }
            jsonObject.put("url_hosts", urlHostList);

            json = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only if building the JSON threw.
        return json;
    }
}
