/*
 * Checks for the main thread by comparing loopers, and posts background work to
 * ThreadExecutor.ASYNC.
 */
package com.zaltatro.shortvideo.common.util;

import android.os.Looper;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;

/**
 * 线程工具。
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runInBackground(Runnable runnable) {
        ThreadExecutor.ASYNC.execute(runnable);
    }
}
