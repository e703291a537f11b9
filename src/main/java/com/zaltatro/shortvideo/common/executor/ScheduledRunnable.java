/*
 * TimerTask that records its own cancellation, so callers can tell whether it may still be handed
 * to a Timer.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.TimerTask;

/**
 * 交给Timer的延时任务；可用cancel取消。
 */
public abstract class ScheduledRunnable extends TimerTask {

    /**
     * volatile so a cancel on one thread is seen by isActive on another.
     */
    private volatile boolean cancelled;

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

    /**
     * 已交给Timer或已取消的任务不能再次安排。
     */
    public boolean isActive() {
        return cancelled || scheduledExecutionTime() != 0;
    }
}
