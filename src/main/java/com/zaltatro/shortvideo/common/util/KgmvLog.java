/*
 * Logging wrappers over Android Log, gated by two private flags: debugEnabled, which starts false
 * and has no setter here, and logEnabled, which starts true. Calls without a tag log under
 * "KGMVLog".
 */
package com.zaltatro.shortvideo.common.util;

import android.util.Log;

public class KgmvLog
{
  public static boolean traceEnabled = false;

  private static boolean debugEnabled = false;

  //debug,info,warn,异常日志开关
  private static boolean logEnabled = true;

  public static void debug(String msg)
  {
    // Only debugEnabled is checked in this one-argument form; logEnabled does not affect it.
    if (!(debugEnabled)) {
      return;
    }
    Log.d("KGMVLog", msg);
  }

  public static void debug(String tag, String msg)
  {
    if ((!(debugEnabled)) || (!(logEnabled))) {
      return;
    }

    // Appending through the builder turns a null msg into the text "null" before it reaches Log.d.
    StringBuilder builder = new StringBuilder();
    builder.append("");
    builder.append(msg);
    Log.d(tag, builder.toString());
  }

  public static void error(String msg)
  {
    if (!(logEnabled)) {
      return;
    }
    Log.e("KGMVLog", msg);
  }

  public static void error(String tag,String msg)
  {
    if (!(logEnabled)) {
      return;
    }

    if (msg == null)
    {
      // A null message is logged as empty text instead of being passed on to Log.
      msg = "";
    }
    Log.e(tag, msg);
  }
  
  public static void warn(String tag,String msg)
  {
    if (!(logEnabled)) {
      return;
    }

    if (msg == null)
    {
      msg = "";
    }
    Log.w(tag, msg);
  }

  public static void info(String msg)
  {
    if (!(logEnabled)) {
      return;
    }
    Log.i("KGMVLog", msg);
  }

  public static void info(String tag, String msg)
  {
    if (!(logEnabled)) {
      return;
    }
    
    Log.i(tag, msg);
  }



  public static boolean isDebugEnabled()
  {
    return debugEnabled;
  }
}
