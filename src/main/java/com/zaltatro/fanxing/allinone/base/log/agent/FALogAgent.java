/*
 * Routes app log calls to logcat and to a native logging library, and sets that library up from a
 * replaceable configuration. init stores a LogConfig and doInit loads the library once, clears old
 * log folders, passes app details and report settings to native code, and may schedule a report.
 * Each level method funnels into log, which filters by level and empty text, writes the raw text
 * to logcat in debug mode and writes a flattened line natively once init has succeeded. config and
 * initialized are static, so every caller in the process shares one setup.
 */
package com.zaltatro.fanxing.allinone.base.log.agent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.fanxing.allinone.base.log.util.AppInfo;
import com.zaltatro.fanxing.allinone.base.log.util.CacheDirUtils;
import com.zaltatro.fanxing.allinone.base.log.util.SharedPrefsUtils;
import com.zaltatro.fanxing.allinone.base.log.util.StackTraceUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 充当连接java层 与 native代码的代理者 并负责java层与 android系统交互，譬如打印logCat
 */
public class FALogAgent {

    private static volatile boolean initialized;
    /**
     * The default has no Context, so doInit does nothing until init supplies a real configuration;
     * until then log reaches logcat only.
     */
    public static volatile LogConfig config = new LogConfig() {
        @Override
        public Context getContext() {
            return null;
        }
    };

    /**
     * Synchronized so two threads cannot both pass the initialized check in doInit and load and
     * set up the native library twice; a null config is refused and leaves the previous one in
     * place.
     */
    public static synchronized boolean init(LogConfig config) {
        if (config != null) {
            Log.d("FALogAgent", "preInit");
            FALogAgent.config = config;
            return doInit();
        }
        Log.d("FALogAgent", "preInit error:config is null");
        return false;
    }

    /**
     * Returns true only once setup has finished; any Throwable, such as a failed library load, is
     * logged and the current flag is returned instead.
     */
    private static boolean doInit() {
        try {
            //检查配置参数，是否没必要启动FALog，譬如native log 等级太低
            if (config.getContext() != null && config.getMinLevel() <= 5 && !initialized) {
                System.loadLibrary("xlog");
                String logPath = config.getLogPath();
                String cachePath = config.getCachePath();
                int currentVersion = (int) SharedPrefsUtils.getValue(config.getContext(), "falogger_app_version", 0);
                // A stored version below 3, including the default 0 on first run, wipes both
                // folders once and then records 3, so later starts keep their logs.
                if (currentVersion < 3) {
                    //先清理掉之前遗留的日志
                    CacheDirUtils.deleteRecursively(logPath, 0);
                    CacheDirUtils.deleteRecursively(cachePath, 0);
                    SharedPrefsUtils.putValue(config.getContext(), "falogger_app_version", 3);
                }
                // The minimum level and both paths go to native code before any other native call
                // below.
                native_init(config.getMinLevel(), cachePath, logPath);
                if (config.isDebugMode()) {
                    native_debugMode(1);
                }
                // The short fields of AppInfo are filled here and handed to native code as one
                // object; the Android SDK level is sent as text.
                AppInfo appInfo = new AppInfo();
                appInfo.c = FALogAgent.config.getChannel();
                appInfo.d = FALogAgent.config.getVersionName();
                appInfo.i = FALogAgent.config.getFileLevel();
                appInfo.g = FALogAgent.config.getProcessName();
                appInfo.e = String.valueOf(Build.VERSION.SDK_INT);
                appInfo.f = FALogAgent.config.getUserId();
                appInfo.h = FALogAgent.config.getDeviceModel();
                native_setAppInfo(appInfo);
                native_reportLv(config.getReportLevel());
                // With the default interval the single task fires 10 seconds after init, passes
                // 300000 ms to the native side and then cancels itself; an interval of zero or
                // less schedules nothing.
                if (config.getReportInterval() > 0) {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            native_reportAuto(config.getReportInterval());
                            Log.d("FALogAgent", "report data");
                            cancel();
                        }
                    }, 10 * 1000);
                }
                Log.d("FALogAgent", "init finish");
                // Set only after every native setup call has returned, so writeNative never
                // reaches a half-configured library.
                initialized = true;
                return initialized;
            }
        } catch (Throwable e) {
            Log.e("FALogAgent", "init:" + e.toString());
        }
        return initialized;
    }

    public static void verbose(String tag, String name, String msg) {
        log(0, tag, name, msg);
    }

    public static void debug(String tag, String name, String msg) {
        log(1, tag, name, msg);
    }

    public static void info(String tag, String name, String msg) {
        log(2, tag, name, msg);
    }

    public static void warn(String tag, String name, String msg) {
        log(3, tag, name, msg);
    }

    public static void error(String tag, String name, String msg) {
        // Only this level adds the caller's stack, limited to getStackDepth frames, after a space.
        log(4, tag, name, msg + " " + StackTraceUtils.getCallerStack(config.getStackDepth()));
    }

    /**
     * Levels run 0 to 5; a level outside that range passes the filter but both switches drop it,
     * and any failure is caught so a logging call never throws to its caller.
     */
    public static void log(int level, String tag, String name, String msg) {
        try {
            // With the default minimum of 2, verbose and debug calls are dropped; an empty tag or
            // message is also dropped even though logcat would not use the tag.
            if (level >= config.getMinLevel() && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                String formatted = formatMessage(name, msg);
                // logcat 以 name 作为 tag 输出原始内容
                writeLogcat(level, name, msg);
                // The native side gets the tag argument with the flattened "name msg" line.
                writeNative(level, tag, formatted);
            }
        } catch (Throwable t) {
            Log.e("FALogAgent", "log:" + t.toString());
        }
    }

    /**
     * Logcat output happens only in debug mode and does not depend on native setup.
     */
    private static void writeLogcat(int level, String tag, String msg) {
        if (config.isDebugMode()) {
            switch (level) {
                case 0:
                    Log.v(tag, msg);
                    break;
                case 1:
                    Log.d(tag, msg);
                    break;
                case 2:
                    Log.i(tag, msg);
                    break;
                case 3:
                    Log.w(tag, msg);
                    break;
                case 4:
                    Log.e(tag, msg);
                    break;
                case 5:
                    Log.wtf(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }

    private static void writeNative(int level, String tag, String msg) {
        // Calls made before init succeeds, or after it failed, are not written natively.
        if (initialized) {
            switch (level) {
                case 0:
                    native_logV(tag, msg);
                    break;
                case 1:
                    native_logD(tag, msg);
                    break;
                case 2:
                    native_logI(tag, msg);
                    break;
                case 3:
                    native_logW(tag, msg);
                    break;
                case 4:
                    native_logE(tag, msg);
                    break;
                case 5:
                    native_logF(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Newlines become "-" and double quotes become single ones, so name "Net" with msg a, a
     * newline and "b" in quotes gives: Net a-'b'.
     */
    private static String formatMessage(String name, String msg) {
        name += " " + msg.replaceAll("\n", "-").replaceAll("\"","\'");
        return name;
    }

    public static void setKugouId(long currentUserId) {
        // Negative ids and calls before init are ignored.
        if (initialized && currentUserId >= 0) {
            native_setKugouId(currentUserId);
        }
    }

    private static native void native_setRoomId(long currentRoomId);

    private static native void native_setKugouId(long currentUserId);

    private static native void native_init(int min_level, String cache_path, String log_path);

    private static native void native_debugMode(int debugMode);

    private static native void native_setAppInfo(Object appInfo);

    private static native void native_reportLv(int lv);

    private static native void native_reportAuto(long ms);

    private static native void native_logV(String tag, String msg);

    private static native void native_logD(String tag, String msg);

    private static native void native_logI(String tag, String msg);

    private static native void native_logW(String tag, String msg);

    private static native void native_logE(String tag, String msg);

    private static native void native_logF(String tag, String msg);

    /**
     * Defaults used when a subclass overrides only getContext; the log folder sits in the app
     * cache dir and the cache folder in external cache.
     */
    public abstract static class LogConfig {

        public abstract Context getContext();

        public String getLogPath() {
            return CacheDirUtils.getCacheDirPath(getContext()) + "/fx_log";
        }

        public String getCachePath() {
            return CacheDirUtils.getExternalCachePath(getContext(), "/fx_log");
        }

        //默认五分钟做一次上传
        public long getReportInterval() {
            return 1000 * 60 * 5;
        }

        public int getMinLevel() {
            // Level 2 matches Log.i in writeLogcat, so info and above pass.
            return 2;
        }

        public int getReportLevel() {
            return 2;
        }

        public int getFileLevel() {
            return 2;
        }

        public int getStackDepth() {
            return 5;
        }

        public String getChannel() {
            return "0";
        }

        public String getVersionName() {
            return "0";
        }

        public String getProcessName() {
            return "0";
        }

        //用户id
        public String getUserId() {
            return "0";
        }

        public String getDeviceModel() {
            return "0";
        }

        public boolean isDebugMode() {
            return false;
        }
    }

    /**
     * The configuration callers fill in with named values; it answers LogConfig from them. The
     * level given for the native log is the minimum level, the cache level the file level.
     */
    public abstract static class Config extends LogConfig {

        /**
         * Only the methods overridden below feed LogConfig; process name, user id, paths, report
         * level, report interval and stack depth keep the LogConfig defaults.
         */
        public abstract Context context();

        public abstract long sessionTimeoutMs();

        public abstract int logLevel();

        public abstract int cacheLogLevel();

        public abstract int poolSize();

        public abstract int priority();

        public abstract String platform();

        public abstract String versionCode();

        public abstract String channelId();

        public abstract String deviceName();

        public abstract String deviceUuid();

        public abstract boolean isDebug();

        @Override
        public Context getContext() {
            return context();
        }

        @Override
        public int getMinLevel() {
            return logLevel();
        }

        @Override
        public int getFileLevel() {
            return cacheLogLevel();
        }

        @Override
        public String getChannel() {
            return channelId();
        }

        @Override
        public String getVersionName() {
            return versionCode();
        }

        @Override
        public String getDeviceModel() {
            return deviceName();
        }

        @Override
        public boolean isDebugMode() {
            return isDebug();
        }
    }
}
