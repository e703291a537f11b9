/*
 * Static entry points that pass statistics calls straight to the in-process ApmStatisticsManager
 * singleton through its IApmStatisticsManager interface, without any Binder transaction. Callers
 * get no result, and a failure shows only as the printed stack trace.
 */
package com.zaltatro.apmlib.ipc;

import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.apm.ApmStatisticsManager;

/**
 * 将统计操作转发到 ApmStatisticsManager，出现异常时只打印不抛出。
 */
public class ApmStatisticsProxy {

    /**
     * Declared to throw Exception, so a failure while obtaining the instance also lands in each
     * caller's catch.
     */
    private static IApmStatisticsManager getService() throws Exception {
        return ApmStatisticsManager.getInstance();
    }

    public static void onStart(ApmDataEnum type, long value) {
        try {
            // Every interface method declares the checked RemoteException, which is why each call
            // sits in a try. The catch also absorbs runtime exceptions thrown by the manager.
            getService().onStart(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEnd(ApmDataEnum type, long value) {
        try {
            getService().onEnd(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStartRequest(ApmDataEnum type, long value) {
        try {
            getService().onStartRequest(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEndRequest(ApmDataEnum type, long value) {
        try {
            getService().onEndRequest(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStartLoadViews(ApmDataEnum type, long value) {
        try {
            getService().onStartLoadViews(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEndLoadViewsFromLoad(ApmDataEnum type, long value) {
        try {
            getService().onEndLoadViewsFromLoad(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordPair(ApmDataEnum type, String key, String value) {
        try {
            getService().recordPair(type, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void recordFlag(ApmDataEnum type, boolean value) {
        try {
            getService().recordFlag(type, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
