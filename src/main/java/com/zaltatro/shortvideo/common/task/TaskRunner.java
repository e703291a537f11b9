/*
 * Dispatches an array of tasks in one of four ways: the main thread, the calling thread, the async
 * pool with a latch, or the async pool with no waiting. Each way shares a pipeline InterruptFlag.
 * The flag is checked between tasks, never inside a running one.
 */
package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.FxLog;
import com.zaltatro.shortvideo.common.util.ThreadUtil;

/**
 * 分发任务类
 */
public class TaskRunner {

    /**
     * 在主线程中执行，不在主线程时投递到主线程
     */
    public static void runOnMain(Task[] tasks, final InterruptFlag interruptFlag) {
        if (tasks.length == 0) {
            return;
        }
        for (final Task task : tasks) {
            if (interruptFlag.isInterrupted()) {
                return;
            }
            // On the main thread tasks run in order; otherwise each is posted and this returns
            // without waiting, so the flag is checked only at posting time.
            if (ThreadUtil.isMainThread()) {
                task.runSync();
            } else {
                ThreadExecutor.MAIN.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.runSync();
                    }
                });
            }
        }
    }

    /**
     * 在当前线程中同步执行
     */
    public static void runInline(Task[] tasks, InterruptFlag interruptFlag) {
        if (tasks.length == 0) {
            return;
        }
        for (Task task : tasks) {
            if (interruptFlag.isInterrupted()) {
                // Stopping here leaves the remaining tasks unrun, and they get no listener
                // callbacks.
                return;
            }
            task.runSync();
        }
    }

    /**
     * 提交到异步线程池并发执行，返回可等待全部完成的闭锁
     */
    public static TaskLatch submitGroup(Task[] tasks,  final InterruptFlag interruptFlag) {
        TaskLatch collection = null;
        if (tasks != null) {
            collection = new TaskLatch(tasks.length);
            for (Task task : tasks) {
                if (interruptFlag.isInterrupted()) {
                    // A skipped task still counts down, so await on the returned latch does not
                    // block on it. An empty array gives a count of 0, so await returns at once.
                    collection.latch.countDown();
                    continue;
                }
                collection.runAsync(task);
            }
        }
        // Null when tasks is null, so callers must check before awaiting.
        return collection;
    }

    /**
     * 提交到异步线程池执行，不等待结果
     */
    public static void runInBackground(Task[] tasks, final InterruptFlag interruptFlag) {
        if (tasks.length == 0) {
            return;
        }
        for (final Task task : tasks) {
            task.setFuture(ThreadExecutor.ASYNC.submit(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the pool starts the job, so an interrupt raised after
                    // submission still skips tasks not yet started.
                    if (interruptFlag.isInterrupted()) {
                        return;
                    }
                    long startTime = System.currentTimeMillis();
                    task.runSync();
                    FxLog.debug("STEP COUNT  TAG: MANGER_async_task_" + task.name + ", COUNT:"
                            + (System.currentTimeMillis() - startTime));
                }
            }));
        }
    }

    public static TaskBarrier startWaitable(Task task, InterruptFlag interruptFlag) {
        if (task == null) {
            return null;
        }
        TaskBarrier barrier = new TaskBarrier(1);
        if (interruptFlag.isInterrupted()) {
            barrier.latch.countDown();
            // Returns null when the task is null or the flag is raised. Otherwise the task has
            // already finished by the time the barrier is returned.
            return null;
        }
        barrier.startTask(task);
        return barrier;
    }

}
