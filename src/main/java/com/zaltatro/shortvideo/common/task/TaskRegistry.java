/*
 * Creates tasks by name through a TaskCreator and caches them, so each name maps to one instance.
 */
package com.zaltatro.shortvideo.common.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 按任务名创建任务并缓存
 */
public final class TaskRegistry {
    private TaskCreator creator;
    private Map<String, Task> tasks = new HashMap<>();

    public TaskRegistry(TaskCreator creator) {
        this.creator = creator;
    }

    /**
     * Synchronized so two threads asking for the same name cannot both create it. A null from the
     * creator throws and caches nothing, so a later call tries again.
     */
    public synchronized Task getOrCreate(String name) {
        Task task = tasks.get(name);
        if (task != null) {
            return task;
        }
        task = creator.create(name);
        if (task == null) {
            throw new IllegalArgumentException("Create task fail, there is no task corresponding to the task name. Make sure you have create a task instance in TaskCreator.");
        }
        tasks.put(name, task);
        return task;
    }
}
