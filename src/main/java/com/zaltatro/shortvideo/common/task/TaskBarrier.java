/*
 * Runs one task on the calling thread and offers a CountDownLatch that others can wait on.
 */
package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.concurrent.CountDownLatch;

/**
 * 在当前线程执行任务并带有可等待闭锁的包装
 */
public class TaskBarrier {
    CountDownLatch latch;

    TaskBarrier(int count) {
        latch = new CountDownLatch(count);
    }

    public void startTask(Task task) {
        // This runs synchronously and does not touch the latch, so await returns only after
        // release is called.
        task.runSync();
    }

    public void await() {
        try {
            latch.await();       //使当前线程在锁存器计数到零之前一直等待
        } catch (InterruptedException e) {
            FxLog.debug(e.toString());
        }
    }

    public void release() {
        latch.countDown();      //递减锁存器计数的,如果到达零则释放所有等待的线程。
    }
}
