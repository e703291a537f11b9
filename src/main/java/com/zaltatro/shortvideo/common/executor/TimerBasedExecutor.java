/*
 * Gives each executor delayed and dated scheduling on one daemon Timer: the runnable is wrapped by
 * the subclass's createTask, handed to the timer, and that same task is returned.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.Timer;

abstract class TimerBasedExecutor {
    protected Timer timer;

    TimerBasedExecutor() {
        timer = new Timer(true);
    }

    ScheduledRunnable scheduleAfter(Runnable runnable, long delayMillis)
    {
        ScheduledRunnable task = createTask(runnable);
        timer.schedule(task, delayMillis);
        return task;
    }

    ScheduledRunnable scheduleAt(final Runnable runnable, Date date)
    {
        ScheduledRunnable task = createTask(runnable);
        timer.schedule(task, date);
        return task;
    }

    abstract ScheduledRunnable createTask(Runnable runnable);
}
