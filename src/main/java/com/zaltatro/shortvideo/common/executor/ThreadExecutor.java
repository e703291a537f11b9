package com.zaltatro.shortvideo.common.executor;

/**
 * 全局执行器。
 */
public final class ThreadExecutor {

    /** 无界线程池，并发执行 */
    public static final ScheduledExecutor ASYNC = new CachedThreadExecutor();
    /** 主线程 */
    public static final ScheduledExecutor MAIN = new MainThreadExecutor();
    /** 固定大小线程池（处理器数的两倍） */
    public static final ScheduledExecutor FIXED = new FixedThreadExecutor();
    /** 单个后台线程，按提交顺序执行 */
    public static final ScheduledExecutor SERIAL = new HandlerExecutor();

    private ThreadExecutor() {
    }
}
