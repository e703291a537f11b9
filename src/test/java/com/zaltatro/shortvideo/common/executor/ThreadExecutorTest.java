/*
 * Checks the two executors exposed by ThreadExecutor. A task submitted to MAIN is queued on the
 * main looper, so its future stays undone until Robolectric idles that looper, and the task must
 * then have run on the main thread. On ASYNC, schedule returns a ScheduledRunnable that can be
 * cancelled before its delay ends, and a second delayed task gives the test a point to wait for.
 * submit with a result value hands that value back through the future.
 */
package com.zaltatro.shortvideo.common.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The executors the task runner and presenters use: MAIN posts to the main looper, ASYNC runs on
 * pool threads and after a delay, and a cancelled delayed task never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadExecutorTest {

    @Test
    public void mainRunsOnTheMainLooperAfterTheCallerReturns() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        Future<?> future = ThreadExecutor.MAIN.submit(new Runnable() {
            @Override
            public void run() {
                // The thread check is stored during the run and asserted later on the test thread,
                // because an assertion failing inside the task would not fail the test.
                ran.set(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // The task is only queued, and Robolectric's main looper runs it when idle() is called, so
        // the future is not done yet.
        assertFalse(future.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(future.isDone());
        assertTrue(ran.get());
    }

    @Test
    public void asyncRunsDelayedTasksAndSkipsCancelledOnes() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean cancelledRan = new AtomicBoolean();
        ScheduledRunnable cancelled = ThreadExecutor.ASYNC.schedule(new Runnable() {
            @Override
            public void run() {
                cancelledRan.set(true);
            }
        }, 50);
        // A scheduled task reports itself active until it is cancelled or runs.
        assertTrue(cancelled.isActive());
        // The cancel comes well before the 50 ms delay ends.
        cancelled.cancel();
        ThreadExecutor.ASYNC.schedule(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, 100);

        // Waiting for the 100 ms task gives the cancelled task time past its own 50 ms delay
        // before cancelledRan is checked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(cancelledRan.get());
        // The runnable does nothing, and the future yields the result value passed to submit once
        // it has run.
        assertEquals("done", ThreadExecutor.ASYNC.submit(new Runnable() {
            @Override
            public void run() {
            }
        }, "done").get(5, TimeUnit.SECONDS));
    }
}
