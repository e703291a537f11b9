package com.zaltatro.shortvideo.media.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * null when the text is not JSON of that shape.
     */
    public static <T> T jsonToObj(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
