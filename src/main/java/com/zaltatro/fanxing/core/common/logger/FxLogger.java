/*
 * Static front over the inherited FxLog calls: each method hands its arguments to debug, info or
 * error. The tag "FxLogger" is used when the caller gives none. logObject first turns its argument
 * into text with String.valueOf, so a null object is logged as "null".
 */
package com.zaltatro.fanxing.core.common.logger;

import com.zaltatro.shortvideo.common.util.FxLog;

/**
 * log 工具的封装
 * 接口的具体解释，参见: {@link com.zaltatro.shortvideo.common.util.FxLog}
 */
public class FxLogger extends FxLog {

    /**
     * Whether debug logs are written; callers of both versions check one of these names.
     */
    public static boolean DEBUG = enabled;
    /**
     * Both flags copy enabled once, when the class is initialized. Later changes to enabled do not
     * reach them, and setting one flag leaves the other as it was.
     */
    public static boolean isDebug = enabled;

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug("FxLogger", msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logFormat(String format, Object... args) {
        debug(format, args);
    }

    public static void logObject(String tag, Object obj) {
        debug(tag, String.valueOf(obj));
    }

    public static void print(String msg) {
        debug("FxLogger", msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        debug(tag, msg, e);
    }

    public static void e(String msg) {
        error("FxLogger", msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }
}
