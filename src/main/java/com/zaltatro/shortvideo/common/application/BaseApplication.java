/*
 * Works out which of the app's processes is running and installs the matching AppDelegate into
 * AppManager. It wraps an Application rather than extending it, so the host forwards lifecycle
 * calls here. init must run first: it stores appContext and maps the process name to processType.
 * It then stops for unrecognised processes, gives other app processes a plain AppDelegate, and
 * asks createExecutor for the main process's delegate. The static process checks read processType
 * and all return false while it is -1.
 */
package com.zaltatro.shortvideo.common.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zaltatro.shortvideo.common.base.AppDelegate;
import com.zaltatro.shortvideo.common.base.AppManager;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.List;

/**
 * 应用初始化的基础类，按进程类型创建AppDelegate。
 * 子类需实现createExecutor。
 */
public abstract class BaseApplication {

    protected static Context appContext;
    /**
     * app进程类型
     */
    public static int processType = -1;
    /**
     * 应用进程名称
     */
    public static String processName;
    /**
     * 进程类型是否已检测
     */
    public static boolean processTypeResolved = false;
    /**
     * debug模式
     */
    public static boolean debugEnabled = false;

    private static AppDelegate appExecutor;

    private final String mainProcessName = "com.zaltatro.coolchild";
    private final String downloaderProcessName = mainProcessName + ":filedownloader";
    private final String pushProcessName = mainProcessName + ".pushservice";

    private Application application;

    public BaseApplication(Application app) {
        application = app;
    }

    /**
     * Maps the process name to a type: the main name gives 1, its .support variant 0, .pushservice
     * 2 and :filedownloader 3. Any other name, including the empty string from a failed lookup,
     * gives -1.
     */
    private void initProcessType() {
        //获取进程名称
        processName = getCurrentProcessName();

        if("com.zaltatro.coolchild".equals(processName)){
            processType = 1;
        }
        else if("com.zaltatro.coolchild.support".equals(processName)){
            processType = 0;
        }
        else if("com.zaltatro.coolchild.pushservice".equals(processName)){
            processType = 2;
        }
        else if("com.zaltatro.coolchild:filedownloader".equals(processName)){
            processType = 3;
        }
        else{
            processType = -1;
        }

        //标记进程类型已经检测过
        processTypeResolved = true;
        //输出
        Log.i("BaseCommonApplication", "initProcessType " + processName + ", " + processType + ",pid=" + android.os.Process.myPid());
    }

    /**
     * Looks for the running-process entry whose pid equals this process's pid and returns its
     * name. It returns an empty string when ActivityManager or its process list is unavailable, or
     * when no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = null;
        if(manager != null){
            processInfoList = manager.getRunningAppProcesses();
        }
        if (processInfoList == null || processInfoList.size() <= 0) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    /**
     * 是否为app进程
     *
     * @return
     */
    public static boolean isAppProcess() {
        Log.i("exit", "processType: "+processType+" MAX_APP_PROCESS_TYPE : 100");
        // Every recognised type (0 to 3) lies inside this range, so only the -1 of an unknown
        // process fails it.
        return processType >= 0 && processType < 100;
    }

    /**
     * 是否为文件下载进程
     * @return
     */
    public static boolean isDownloadProcess() {
        return processType == 3;
    }

    /**
     * 是否为主进程
     *
     * @return
     */
    public static boolean isMainProcess() {
        return processType == 1;
    }

    public Application getApplication() {
        return application;
    }

    public void onLowMemory() {
        AppManager.clearCache();
        FxLog.verbose("BaseCommonApplication", "--->onLowMemory");
    }

    public void onTrimMemory(int level) {
        AppManager.postEvent(level);
    }

    /**
     * Call before relying on the static process checks; applicationContext is passed only to
     * createExecutor, while appContext is taken from the wrapped Application.
     */
    public void init(Context applicationContext) {
        appContext = getApplication();

        //初始化进程类型
        initProcessType();

        //非app进程不需要进行初始化
        if (!isAppProcess()) {
            // An unrecognised process gets no delegate, and AppManager.setDelegate is not called
            // in it.
            return;
        }

        //非主进程使用默认的AppDelegate
        if (!isMainProcess()) {
            // The support, push and downloader processes share the base AppDelegate; only the main
            // process runs the subclass's initialisation.
            appExecutor = new AppDelegate(getApplication());
        } else {
            //子类执行应用初始化
            appExecutor = createExecutor(applicationContext);
        }

        AppManager.setDelegate(appExecutor);
    }

    public static Context getAppContext(){
        return appContext;
    }

    protected abstract AppDelegate createExecutor(Context context);

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onAppStop(){

    }

    public void onAppStart(){

    }


}
