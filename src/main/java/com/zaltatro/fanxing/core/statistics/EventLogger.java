/*
 * Static event-logging hooks taking category, action, label, entity or value strings; every
 * overload has an empty body, so calls record nothing.
 */
package com.zaltatro.fanxing.core.statistics;

/**
 * 行为事件日志，目前均为空实现
 */
public class EventLogger {
    public static void logEvent(String category, String action) {
    }

    public static void logEvent(String category, String action, String label) {

    }

    public static void logEvent(String category, String action, String label, String entity) {

    }

    public static void onEvent(String label) {

    }

    public static void onEventWithValue(String label, String value) {

    }
}
