package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.concurrent.CountDownLatch;

/**
 * 等待一组异步任务全部完成的闭锁
 */
class TaskLatch {
    /**
     * 用于任务之间的通信。它允许一个或多个线程等待其他线程完成操作
     */
    CountDownLatch latch;

    TaskLatch(int count) {
        latch = new CountDownLatch(count);
    }

    /**
     * 在异步线程池中执行任务，完成后计数减一
     *
     * @param task 待执行的任务
     */
    void runAsync(final Task task) {
        // A task that throws inside runSync never reaches countDown, so await would block forever;
        // runSync catches exceptions from execute, which keeps the count moving.
        task.setFuture(ThreadExecutor.ASYNC.submit(new Runnable() {
            @Override
            public void run() {
                task.runSync();
                latch.countDown();
            }
        }));
    }

    /**
     * 使当前线程等待所有任务执行完
     */
    void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt is only logged and the thread's interrupt status is not restored, so
            // the caller returns as if all tasks had finished.
            FxLog.debug(e.toString());
        }
    }
}
