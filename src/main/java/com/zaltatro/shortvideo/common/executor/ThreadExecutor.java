/*
 * Two process-wide executors created at class load: ASYNC for background work and MAIN for the
 * main thread.
 */
package com.zaltatro.shortvideo.common.executor;

/**
 * 全局执行器。
 */
public final class ThreadExecutor {

    /** 无界线程池，并发执行 */
    public static final ScheduledExecutor ASYNC = new CachedThreadExecutor();
    /** 主线程 */
    public static final ScheduledExecutor MAIN = new MainThreadExecutor();

    private ThreadExecutor() {
    }
}
