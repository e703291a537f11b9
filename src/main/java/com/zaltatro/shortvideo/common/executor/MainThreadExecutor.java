/*
 * Runs tasks on the main thread through a Handler bound to the main Looper. execute posts the
 * runnable, and submit wraps the work in a FutureTask sent as a message that handleMessage runs.
 * schedule uses the inherited Timer, whose firing posts back through execute. Calling get on a
 * returned Future from the main thread would wait on the very thread that must run the task.
 */
package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class MainThreadExecutor extends TimerBasedExecutor implements Handler.Callback, ScheduledExecutor {

    private Handler handler;

    MainThreadExecutor() {
        // Can be constructed from any thread, since the Handler is tied to the main Looper rather
        // than to the caller's.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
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
                MainThreadExecutor.this.execute(runnable);
            }
        };
    }

    @Override
    public <T> Future<T> submit(Callable<T> runable) {
        Message message = Message.obtain();
        FutureTask<T> taskFuture = new FutureTask<T>(runable);
        message.obj = taskFuture;
        handler.sendMessage(message);
        return taskFuture;
    }

    @Override
    public Future<?> submit(Runnable task) {
        Message message = Message.obtain();
        FutureTask  taskFuture = new FutureTask(task, null);
        message.obj = taskFuture;
        handler.sendMessage(message);
        return taskFuture;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        Message message = Message.obtain();
        FutureTask<T> taskFuture = new FutureTask<T>(task, result);
        message.obj = taskFuture;
        handler.sendMessage(message);
        return taskFuture;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Exceptions thrown by the work are captured by FutureTask and reported through get,
        // rather than thrown on the main thread.
        if (msg.obj instanceof FutureTask)
        {
            ((FutureTask)msg.obj).run();
            return true;
        }
        return false;
    }


}
