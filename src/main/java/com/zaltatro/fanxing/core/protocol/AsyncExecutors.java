/*
 * Shared process-wide executors: an unbounded cached thread pool for background work, and a
 * Handler bound to the main looper for posting results back to the UI thread.
 */
package com.zaltatro.fanxing.core.protocol;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncExecutors {
    public static final ExecutorService sCacheExecutor = Executors.newCachedThreadPool();
    public static final Handler sUiHandler = new Handler(Looper.getMainLooper());
}
