/*
 * Runs tasks on a fixed-size thread pool sized from the CPU count, and adds delayed or dated
 * scheduling through the inherited Timer. A timer firing only hands the runnable back to execute,
 * so the work runs on a pool thread. submit returns the pool's Futures directly.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class FixedThreadExecutor extends TimerBasedExecutor implements ScheduledExecutor {

    private ExecutorService pool;
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Fixed once at class load: with 4 cores this is 8 threads, and tasks beyond that wait in the
     * pool's queue until a thread frees up.
     */
    private static final int poolSize = 2 * cpuCount;

    FixedThreadExecutor() {
        pool = Executors.newFixedThreadPool(poolSize);
    }

    @Override
    public void execute(final Runnable runnable) {
        pool.execute(runnable);
    }

    @Override
    public ScheduledRunnable schedule(final Runnable runnable, long delayMillis) {
        return scheduleAfter(runnable, delayMillis);
    }

    @Override
    public ScheduledRunnable schedule(final Runnable runnable, Date date) {
        return scheduleAt(runnable, date);
    }

    @Override
    ScheduledRunnable createTask(final Runnable runnable) {
        return new ScheduledRunnable() {
            @Override
            public void run() {
                FixedThreadExecutor.this.execute(runnable);
            }
        };
    }

    @Override
    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return pool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T t) {
        return pool.submit(task, t);
    }

}
