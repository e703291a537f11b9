/*
 * Offers the same Gson conversion as JsonUtils plus two org.json tools. jsonToMap and toPlain
 * recurse to turn a JSONObject into plain Maps and Lists. normalize parses text, canonical
 * rebuilds every object with its keys sorted and wraps the result in RawJson, and valueText
 * decides how each value is written, so equal data gives the same string whatever its key order.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: Gson conversion, JSONObject to Map, and the canonical form (keys sorted at every
 * level) that request signatures are computed over.
 */
public class JsonUtils2 {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) {
        // A HashMap, so source key order is lost; e.g. {"a":{"b":[1,null]}} gives a Map whose "a"
        // holds a Map whose "b" holds the List [1, null].
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toPlain(json.opt(key)));
        }
        return map;
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is how the parser marks a JSON null; Strings, Numbers and Booleans pass
        // through as they are.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * The JSON text with the keys of every object in sorted order; text that is no JSON object is
     * returned unchanged.
     */
    public static String normalize(String json) {
        try {
            return canonical(new JSONObject(json)).toString();
        } catch (JSONException e) {
            return json;
        }
    }

    private static Object canonical(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            // TreeMap orders keys by String.compareTo, by UTF-16 code unit, so "B" sorts before
            // "a"; e.g. {"b":1,"a":{"d":"x","c":true}} becomes {"a":{"c":true,"d":"x"},"b":1}.
            TreeMap<String, Object> sorted = new TreeMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sorted.put(key, canonical(obj.get(key)));
            }
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : sorted.entrySet()) {
                // Length 1 means only "{" is written so far, so no comma precedes the first entry;
                // an empty object yields {}.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(JSONObject.quote(e.getKey())).append(':').append(valueText(e.getValue()));
            }
            return new RawJson(sb.append('}').toString());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(valueText(canonical(array.get(i))));
            }
            return new RawJson(sb.append(']').toString());
        }
        return value;
    }

    private static String valueText(Object value) {
        if (value instanceof RawJson) {
            return value.toString();
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    /**
     * Marks nested objects and arrays as finished JSON text, so valueText writes them verbatim; as
     * plain Strings they would be quoted a second time.
     */
    private static class RawJson {
        private final String text;

        RawJson(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The text, URL-encoded as UTF-8 when urlEncode is set.
     */
    public static String encode(boolean urlEncode, String text) {
        if (!urlEncode || text == null) {
            return text;
        }
        try {
            // Form encoding, so a space becomes + and & becomes %26; e.g. "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
