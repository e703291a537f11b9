package com.zaltatro.fanxing.core.statistics;

/**
 * Behaviour events of the short-video screens, handed to EventLogger (whose events are not
 * recorded in this version).
 */
public class StatisticsUtil {

    public static void onEvent(String label) {
        EventLogger.onEvent(label);
    }

    public static void onEvent(String label, String value) {
        EventLogger.onEventWithValue(label, value);
    }

    public static void onEvent(String category, String action, String label) {
        EventLogger.logEvent(category, action, label);
    }

    public static void onEvent(String category, String action, String label, String entity) {
        EventLogger.logEvent(category, action, label, entity);
    }

    public static void onEventValue(String label, String value) {
        EventLogger.onEventWithValue(label, value);
    }

    public static void onValueEvent(String label, String value) {
        EventLogger.onEventWithValue(label, value);
    }

    public static void onEventWithValue(String label, String value) {
        EventLogger.onEventWithValue(label, value);
    }

    public static void onEventExtra(String label, String value, String extra) {
        EventLogger.logEvent(label, value, extra);
    }

    public static void onEventWithArgs(String label, String value, String extra) {
        EventLogger.logEvent(label, value, extra);
    }

    public static void onItemEvent(String label, String value, String extra) {
        EventLogger.logEvent(label, value, extra);
    }
}
