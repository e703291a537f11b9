package com.zaltatro.shortvideo.common.task;

/**
 * The pipeline calls this through TaskRegistry once per distinct name; returning null makes the
 * registry throw.
 */
public interface TaskCreator {
    /**
     * 根据任务名字，创建任务
     *
     * @param name 任务名字
     * @return 一个任务表述
     */
    Task create(String name);
}
