/*
 * Stand-in (development server): small gson helpers for the server's replies and data files.
 */
package com.zaltatro.devserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {
    }

    static JsonObject obj(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    /** The member as text ("" when absent or null), numbers without a trailing ".0". */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The BaseResponse shape: status 1 with the data. */
    static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("errcode", 0);
        o.addProperty("error_code", 0);
        o.addProperty("error", "");
        o.add("data", data);
        return GSON.toJson(o);
    }

    /** A reply as HttpProtocol reads it: "code" 0 for success, else the error code. */
    static String coded(String reply) {
        if (reply == null) {
            return null;
        }
        JsonObject o = obj(reply);
        o.addProperty("code", num(o, "status") == 1 ? 0 : num(o, "errcode"));
        o.addProperty("msg", str(o, "error"));
        if (o.has("data") && o.get("data").isJsonNull()) {
            o.add("data", new JsonObject());
        }
        return GSON.toJson(o);
    }

    /** The BaseResponse shape: status 0 with an error code and text. */
    static String fail(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("errcode", code);
        o.addProperty("error_code", code);
        o.addProperty("error", error);
        return GSON.toJson(o);
    }
}
