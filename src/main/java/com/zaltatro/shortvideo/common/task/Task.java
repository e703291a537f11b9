/*
 * Base unit of work whose runSync runs a fixed sequence: prepare, an interrupt check, execute,
 * then finish. The state moves to 3, then 1, then 2, and each switch is logged. Listeners get
 * onStart from prepare and onFinish from finish. The time measured from the end of prepare is
 * stored, logged and passed to the optional TaskTimer. Subclasses supply execute, and stop only
 * cancels the Future handed over by setFuture.
 */
package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.util.FxLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 可调度的任务单元，属于某个组，并带有组内的执行顺序
 */
public abstract class Task {
    protected String name;
    protected int group;
    protected int order;
    /**
     * Each task owns its flag; runSync reads it once before execute, and pipelines or groups raise
     * it from outside.
     */
    protected InterruptFlag interruptFlag = new InterruptFlag();
    private int priority;
    private List<TaskListener> listeners;
    private long costTime;
    private int threadPriority = 0;
    private boolean success;
    private long startTime;
    private Future<?> future;
    private int state;
    private TaskTimer timer;

    public Task(String name) {
        this.name = name;
        this.listeners = new ArrayList<>();
        state = 0;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * 同步执行
     */
    public synchronized void runSync() {
        // The method is synchronized on the task, so a second caller waits for the running pass
        // instead of overlapping it.
        switchState(3);
        prepare();
        // An interrupt raised before this point skips execute entirely but still reports failure
        // to listeners through finish.
        if (interruptFlag.isInterrupted()) {
            FxLog.debug("start isInterrupt");
            success = false;
        } else {
            try {
                success = execute();
            } catch (Exception e) {
                // Any Exception from execute, checked or not, becomes a plain failure; Errors are
                // not caught, so finish and onFinish are skipped then.
                success = false;
            }
        }
        finish(success);
    }

    public abstract boolean execute() throws IOException;

    public boolean isEnabled() {
        return true;
    }

    private void finish(boolean success) {
        long end = System.currentTimeMillis();
        // prepare has already set state to 1, so in a normal pass this guard holds and the task
        // moves to 2.
        if (state == 1) {
            switchState(2);
            // Example: startTime 1000 and end 1450 record 450 ms, which leaves out the time spent
            // in onStart listeners.
            recordCost(end - startTime);
            notifyListeners(success);
        }
    }

    public void setTimer(TaskTimer timer) {
        this.timer = timer;
    }

    public void addListener(TaskListener listener) {
        // Listeners are compared with equals, so adding the same one twice still gives one
        // callback per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void notifyListeners(boolean success) {
        if (listeners.isEmpty()) {
            return;
        }
        for (TaskListener listener : listeners) {
            listener.onFinish(this, success);
        }
    }

    void prepare() {
        android.os.Process.setThreadPriority(threadPriority);

        switchState(1);
        if (!listeners.isEmpty()) {
            for (TaskListener listener : listeners) {
                listener.onStart(this);
            }
        }
        startTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getCostTime() {
        return costTime;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;//同一组内任务的执行顺序
    }

    public InterruptFlag getInterruptFlag() {
        return interruptFlag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * 中断线程，直接打断
     */
    public void stop() {
        FxLog.debug("==TaskLog==", " stop  " + name);
        if (future != null) {
            // Passing true lets the executor interrupt a running thread; execute stops only if it
            // reacts to that interrupt.
            boolean isCancel = future.cancel(true);
            FxLog.debug("==TaskLog==", " stop isCancel = " + isCancel);
        }
    }

    /**
     * callback around a single task.
     */
    public interface TaskListener {
        void onStart(Task task);

        void onFinish(Task task, boolean success);
    }

    protected void recordCost(long cost) {
        costTime = cost;
        TaskLog.logCost(name, cost);
        if (timer != null) {
            timer.recordCost(name, cost);
        }
    }

    private void switchState(int state) {
        this.state = state;
        TaskLog.logState(name, state);
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

}
