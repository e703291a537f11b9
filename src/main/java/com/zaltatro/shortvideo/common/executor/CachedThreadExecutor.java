/*
 * Runs tasks on a cached thread pool and adds delayed or dated scheduling through the inherited
 * daemon Timer. When a scheduled task fires, it only passes its runnable to execute, so the work
 * runs on a pool thread and the timer thread is freed at once. submit returns the pool's own
 * Future, so cancel and get behave as for any ExecutorService.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class CachedThreadExecutor extends TimerBasedExecutor implements ScheduledExecutor {

    /**
     * A cached pool creates a thread whenever none is idle, so tasks never queue behind busy ones.
     */
    private ExecutorService pool = Executors.newCachedThreadPool();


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
                CachedThreadExecutor.this.execute(runnable);
            }
        };
    }

    @Override
    public Future<?> submit(final Runnable runnable) {
        return pool.submit(runnable);
    }

    @Override
    public <T> Future<T> submit(final Callable<T> task) {
        return pool.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return pool.submit(task, result);
    }

}
