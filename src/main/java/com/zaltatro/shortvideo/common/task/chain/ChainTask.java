/*
 * Runs a task pipeline in which group number 5 can act as a checkpoint. When enabled, that group
 * is started with a barrier, listeners are told of its success, and the running thread blocks
 * until another caller releases it. releaseBarrier, pause and finish all release that barrier, and
 * nextPending lets a release that comes early take effect once the barrier appears.
 */
package com.zaltatro.shortvideo.common.task.chain;

import com.zaltatro.shortvideo.common.task.Task;
import com.zaltatro.shortvideo.common.task.TaskBarrier;
import com.zaltatro.shortvideo.common.task.TaskGroup;
import com.zaltatro.shortvideo.common.task.TaskPipeline;
import com.zaltatro.shortvideo.common.task.TaskRunner;
import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 链式任务
 */
public class ChainTask extends TaskPipeline implements ChainListener {
    private boolean enabled = true;
    /**
     * Duplicates are allowed, so a listener added twice hears each result twice.
     */
    private List<ChainListener> chainListeners = new ArrayList<>();

    public ChainTask(String name) {
        super(name);
    }

    public void addChainListener(ChainListener listener) {
        chainListeners.add(listener);
    }

    @Override
    protected void runGroup(TaskGroup groupItem) {
        super.runGroup(groupItem);
        // Groups other than 5 get only the base pipeline handling.
        if (groupItem.getGroup() != 5) {
            return;
        }
        if (enabled) {   //串行化
            Task[] items = groupItem.getTasks();
            // An empty group creates no barrier, so current keeps whatever value it had.
            if (items.length != 0) {
                current = TaskRunner.startWaitable(groupItem, interruptFlag);
            }
            if (current != null) {
                // Kept locally: releaseBarrier may clear the field from another thread, even while
                // the listeners run.
                TaskBarrier barrier = current;
                // If releaseBarrier was called before this barrier existed, release it at once
                // instead of waiting.
                boolean released = nextPending;
                if (released) {
                    nextPending = false;
                    current = null;
                    barrier.release();
                }
                // Listeners hear only of a successful group that is not already released, and this
                // thread then blocks until releaseBarrier releases it.
                if (!released && groupItem.isSuccess()) {
                    onResult(groupItem);
                    barrier.await();
                }
            }
        } else {
            // With serializing off, the group's tasks run directly on this thread with no barrier
            // or listener call.
            TaskRunner.runInline(groupItem.getTasks(), interruptFlag);
        }
    }

    /**
     * Both fields are volatile because runGroup's thread and the caller of releaseBarrier both
     * read and write them.
     */
    private volatile TaskBarrier current = null;
    private volatile boolean nextPending = false;

    public void releaseBarrier() {
        FxLog.debug("==TaskLog==", " next  ");
        // Setting the flag first means a barrier created after this point is released as soon as
        // runGroup sees it.
        nextPending = true;
        if (current != null) {
            final TaskBarrier barrier = current;
            current = null;
            barrier.release();
            // The flag is cleared only when a waiting barrier was actually released.
            nextPending = false;
        }
    }

    /**
     * 在当前线程运行整条链
     */
    public void start() {
        runSync();
    }

    /**
     * 放行串行组（5）的等待（releaseBarrier）；尚未到达时，到达即放行
     */
    public void pause() {
        releaseBarrier();
    }

    /**
     * 是否停在串行组处等待放行
     */
    public boolean isPaused() {
        return hasCurrent();
    }

    /**
     * 结束等待：cancel 为 true 时先中断其余任务组
     */
    public void finish(boolean cancel) {
        if (cancel) {
            stop();
        }
        releaseBarrier();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    @Override
    public void onResult(Task task) {
        if (chainListeners != null && !chainListeners.isEmpty()) {
            for (ChainListener listener : chainListeners) {
                listener.onResult(task);
            }
        }
    }
}
