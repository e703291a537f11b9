package com.zaltatro.shortvideo.common.task;

/**
 * 任务观察者，监控任务启动，任务结束，任务失败
 */
public interface TaskObserver {
    /**
     * 流水线开始执行任务前调用
     */
    void onFinish();

    /**
     * 每个单独任务启动时调用
     *
     * @param task 任务
     */
    void onTaskStart(Task task);

    /**
     * 每个单独任务结束时调用
     *
     * @param task    任务
     * @param success 任务是否执行成功
     */
    void onTaskFinished(Task task, boolean success);
}
