/*
 * Debug logging helpers that all write through FxLog.debug; the one-argument form uses the fixed
 * tag "LogUtil".
 */
package com.zaltatro.shortvideo.common.utils;

import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * 调试日志，见FxLog。
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        FxLog.debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        FxLog.debug(tag, msg);
    }

    public static void debug(String msg) {
        FxLog.debug("LogUtil", msg);
    }
}
