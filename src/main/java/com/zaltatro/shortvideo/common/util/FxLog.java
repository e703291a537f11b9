/*
 * Thin wrappers over Android Log that decide from the flag enabled and a fixed minimum level
 * whether to print, and error messages print even when enabled is false. Every level method
 * funnels into one of the two printLog overloads, which drop empty messages, default a missing tag
 * to "Fxlog" and append either the throwable's stack trace or the extra arguments. The overloads
 * without a tag format the message with String.format and build the tag from the calling class,
 * method and line through callerTag.
 */
package com.zaltatro.shortvideo.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public class FxLog {

    /**
     * Private and never reassigned here, so it stays at DEBUG and the -1 checks in isLoggable stay
     * true.
     */
    private static int minLevel = Log.DEBUG;

    public static boolean enabled = false;
    
    public static boolean isLoggable(int level){
        // By Java precedence this reads (enabled and level at or above minLevel) or (level at or
        // above ERROR), both also needing minLevel not -1. With enabled false, WARN returns false
        // and ERROR returns true.
        return enabled && level >= minLevel && minLevel != -1 || level >= Log.ERROR && minLevel != -1;
    }
    
    public static void printLog(int level, String tag, String msg, Throwable e) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        tag = TextUtils.isEmpty(tag) ? "Fxlog" : tag;
        if (isLoggable(level)) {
            // The throwable overloads all pass null when no throwable is given, and
            // Log.getStackTraceString gives empty text for null, so such lines end with
            // ",Throwable=".
            Log.println(level, tag, msg + ",Throwable=" + Log.getStackTraceString(e));
        }
    }
    
    public static void printLog(int level, String tag, String msg, Object ...args) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        tag = TextUtils.isEmpty(tag) ? "Fxlog" : tag;
        if (isLoggable(level)) {
            // The arguments are appended as an array dump and are not substituted into msg, so
            // ("T", "x=%d", 5) logs "x=%d,args=[5]".
            Log.println(level, tag, msg + ",args=" + Arrays.toString(args));
        }
    }

    public static void verbose(String tag, String msg, Throwable e) {
        printLog(Log.VERBOSE, tag, msg, e);
    }

    public static void verbose(String tag, String msg) {
        // The cast selects the Throwable overload; an untyped null would also match the varargs
        // overloads.
        verbose(tag, msg, (Throwable)null);
    }

    public static void verbose(String format, Object ... args) {
        // Formatting happens only when arguments are present, so a message with a literal '%' and
        // no arguments is logged as is.
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        verbose(callerTag(), format);
    }

    public static void debug(String tag, String msg, Throwable e) {
        printLog(Log.DEBUG, tag, msg, e);
    }

    public static void debug(String tag, String msg, Object... args) {
        printLog(Log.DEBUG, tag, msg, args);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, (Throwable) null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        // callerTag is called straight from log, so it sits at the same stack depth as in the
        // format overloads and names log's caller.
        debug(callerTag(), msg);
    }

    public static void debug(String format, Object ... args) {
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        debug(callerTag(), format);
    }

    public static void info(String tag, String msg, Throwable e) {
        printLog(Log.INFO, tag, msg, e);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, (Throwable)null);
    }

    public static void info(String format, Object ...args) {
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        info(callerTag(), format);
    }

    public static void warn(String tag, String msg, Throwable e) {
        printLog(Log.WARN, tag, msg, e);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, (Throwable)null);
    }

    public static void warn(String format, Object ...args) {
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        warn(callerTag(), format);
    }

    public static void error(String tag, String msg, Throwable e){
        printLog(Log.ERROR, tag, msg, e);
    }

    public static void error(String tag, String msg, Object... args) {
        printLog(Log.ERROR, tag, msg, args);
    }

    public static void error(String tag, String msg){
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        error(tag, msg, (Throwable)null);
    }

    public static void error(String format, Object ...args) {
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        error(callerTag(), format);
    }

    public static void error(String format, Throwable e, Object ...args) {
        if (args != null && args.length > 0) {
            format = String.format(format, args);
        }
        error(callerTag(), format, e);
    }

    private static String callerTag() {
        // Depth 4 only names the right frame when callerTag is called directly from a public FxLog
        // method that user code called; an extra wrapper frame would make the tag name the wrapper
        // instead.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        return String.format(Locale.getDefault(), "%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
    }

}
