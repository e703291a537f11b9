/*
 * Executor contract for running work now, after a delay or at a set time, or with a Future result;
 * the two schedule calls return a ScheduledRunnable the caller can cancel.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * 可立即执行、延时执行和提交任务的执行器。
 */
public interface ScheduledExecutor extends Executor {

    @Override
    void execute(Runnable runnable);

    ScheduledRunnable schedule(Runnable runnable, long delayMillis);

    ScheduledRunnable schedule(Runnable runnable, Date date);

    Future<?> submit(Runnable runnable);

    <T> Future<T> submit(Callable<T> task);

    <T> Future<T> submit(Runnable task, T result);
}
