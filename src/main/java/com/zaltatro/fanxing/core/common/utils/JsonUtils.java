/*
 * Converts objects to and from JSON through one shared Gson instance, which Gson allows across
 * threads; parse is another name for fromJson with a Class, and the Type overload serves generic
 * targets.
 */
package com.zaltatro.fanxing.core.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversion.
 */
public class JsonUtils {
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

    public static <T> T parse(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
