/*
 * Tags the kinds of work HandlerExecutor records before its Looper is ready; each subclass carries
 * just what onLooperPrepared needs to replay that kind.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.FutureTask;

class QueuedTask {

    static class FutureTaskItem extends QueuedTask {
        FutureTask future;

        FutureTaskItem(FutureTask future) {
            this.future = future;
        }
    }

    static class DateScheduledTask extends QueuedTask {
        ScheduledRunnable task;
        /**
         * An absolute time; if it has already passed by replay, the timer runs the task straight
         * away.
         */
        Date date;

        DateScheduledTask(ScheduledRunnable task, Date date) {
            this.task = task;
            this.date = date;
        }
    }

    static class DelayScheduledTask extends QueuedTask {
        ScheduledRunnable task;
        /**
         * Relative milliseconds, applied only when the item is replayed.
         */
        long delay;

        DelayScheduledTask(ScheduledRunnable task, long delayMillis) {
            this.task = task;
            delay = delayMillis;
        }
    }

    static class RunnableItem extends QueuedTask {
        Runnable runnable;

        RunnableItem(Runnable runnable) {
            this.runnable = runnable;
        }
    }
}
