/*
 * Runs all work on one background HandlerThread and covers the window before that thread's Looper
 * exists. Until onLooperPrepared assigns handler, execute, schedule and submit record their work
 * as QueuedTask items in pendingTasks. onLooperPrepared then replays those items in insertion
 * order and clears the list. Both addPending and the replay hold the list's lock and check
 * handler, so each task lands either in the list before replay or directly on the handler, never
 * in a list already drained. Scheduled tasks fire on the inherited Timer and re-enter execute.
 */
package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class HandlerExecutor extends TimerBasedExecutor implements Handler.Callback, ScheduledExecutor {

    /**
     * A synchronized list whose own monitor is also taken explicitly, around check-and-add in
     * addPending and around the whole replay.
     */
    private List<QueuedTask> pendingTasks;
    /**
     * Null until onLooperPrepared runs on the background thread; every entry point branches on it.
     */
    private Handler handler;

    HandlerExecutor() {
        pendingTasks = Collections.synchronizedList(new ArrayList<QueuedTask>(4));
        HandlerThread handlerThread = new HandlerThread("BackgroundThreadExecutor", android.os.Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                synchronized (pendingTasks) {
                // Assigned inside the lock, so addPending cannot see null and add a task after the
                // replay below has started.
                handler = new Handler(getLooper(), HandlerExecutor.this);
                if (!pendingTasks.isEmpty()) {
                    for (QueuedTask task : pendingTasks) {
                        if (task instanceof QueuedTask.RunnableItem) {
                            handler.post(((QueuedTask.RunnableItem) task).runnable);
                        } else if (task instanceof QueuedTask.DelayScheduledTask) {
                            QueuedTask.DelayScheduledTask item = (QueuedTask.DelayScheduledTask) task;
                            // The delay counts from this replay, not from the original schedule
                            // call, because the timer only receives the task now; a task whose
                            // isActive reports true is skipped.
                            if (!item.task.isActive())
                            {
                                timer.schedule(item.task, item.delay);
                            }
                        } else if (task instanceof QueuedTask.DateScheduledTask) {
                            QueuedTask.DateScheduledTask item = (QueuedTask.DateScheduledTask) task;
                            if (!item.task.isActive())
                            {
                                timer.schedule(item.task, item.date);
                            }
                        } else if (task instanceof QueuedTask.FutureTaskItem) {
                            QueuedTask.FutureTaskItem future = (QueuedTask.FutureTaskItem) task;
                            // Cancelled futures are dropped; the rest go through handleMessage
                            // like direct submits.
                            if (!future.future.isCancelled()) {
                                Message message = Message.obtain();
                                message.obj = future.future;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    // Cleared after replay under the same lock that callers take to add, so no
                    // task can be added between the replay loop and this clear.
                    pendingTasks.clear();
                }
                }
            }
        };

        handlerThread.start();
    }

    @Override
    public void execute(Runnable runnable) {
        if (handler != null)
        {
            handler.post(runnable);
        }
        else if (!addPending(new QueuedTask.RunnableItem(runnable)))
        {
            // Reached only when addPending found handler already set after the unlocked check
            // above, so handler is non-null here.
            handler.post(runnable);
        }
    }

    @Override
    public ScheduledRunnable schedule(Runnable runnable, long delayMillis) {
        if (handler != null)
        {
            return scheduleAfter(runnable, delayMillis);
        }
        else
        {
            // The task returned to the caller is the same object later given to the timer during
            // replay.
            ScheduledRunnable task = createTask(runnable);
            if (!addPending(new QueuedTask.DelayScheduledTask(task, delayMillis)))
            {
                // The looper became ready in the meantime, so a fresh task is created and timed
                // now, and the one built above is dropped.
                return scheduleAfter(runnable, delayMillis);
            }
            return task;
        }
    }

    @Override
    public ScheduledRunnable schedule(Runnable runnable, Date date) {
        if (handler != null)
        {
            return scheduleAt(runnable, date);
        }
        else
        {
            ScheduledRunnable task = createTask(runnable);
            if (!addPending(new QueuedTask.DateScheduledTask(task, date)))
            {
                return scheduleAt(runnable, date);
            }
            return task;
        }
    }

    @Override
    ScheduledRunnable createTask(final Runnable runnable) {
        return new ScheduledRunnable() {
            @Override
            public void run() {
                HandlerExecutor.this.execute(runnable);
            }
        };
    }

    @Override
    public <T> Future<T> submit(Callable<T> runable) {
        // The FutureTask travels as Message.obj, so handleMessage runs it on the background thread
        // and the caller's Future reflects its outcome.
        FutureTask<T> futureTask = new FutureTask<T>(runable);
        if (handler != null)
        {
            // FutureTask本身是个Runnable
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        else if (!addPending(new QueuedTask.FutureTaskItem(futureTask)))
        {
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        return futureTask;
    }

    @Override
    public Future<?> submit(Runnable task) {
        FutureTask futureTask = new FutureTask(task, null);
        if (handler != null)
        {
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        else if (!addPending(new QueuedTask.FutureTaskItem(futureTask)))
        {
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        return futureTask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        FutureTask<T> futureTask = new FutureTask<T>(task, result);
        if (handler != null)
        {
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        else if (!addPending(new QueuedTask.FutureTaskItem(futureTask)))
        {
            Message message = Message.obtain();
            message.obj = futureTask;
            handler.sendMessage(message);
        }
        return futureTask;
    }

    /**
     * Queues the task only while handler is still null, checked under the same lock the replay
     * holds. Returns false to tell the caller to dispatch directly.
     */
    private boolean addPending(QueuedTask task) {
        synchronized (pendingTasks) {
            if (handler == null) {
                pendingTasks.add(task);
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only FutureTask messages are handled here; runnables from execute are posted as message
        // callbacks, which Handler runs itself without calling this method.
        if (msg.obj instanceof FutureTask)
        {
            ((FutureTask)msg.obj).run();
            return true;
        }
        return false;
    }

}
