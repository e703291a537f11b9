/*
 * Sends tagged messages to Android's Log at error, info and debug level; enabled is read by
 * callers such as EventSender, not here.
 */
package com.zaltatro.apmlib;

import android.util.Log;

public class ApmLog {

    public static boolean enabled=true;

    public static void error(String tag,String content){
        Log.e(tag,content);
    }

    public static void info(String tag,String content){
        Log.i(tag,content);
    }

    public static void debug(String tag,String content){
        Log.d(tag,content);
    }
}
