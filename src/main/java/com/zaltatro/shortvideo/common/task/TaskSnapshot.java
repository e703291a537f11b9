/*
 * Holds references to the grouper's lists, taken at capture time. Tasks added to those same lists
 * later show up here. A later buildGroups assigns the grouper a new groups list, so the old one
 * stays here until capture runs again.
 */
package com.zaltatro.shortvideo.common.task;

import java.util.List;

/**
 * 保存调度器中各任务集合的引用，供一次执行使用
 */
class TaskSnapshot {
    private final TaskGrouper scheduler;
    private List<Task> group1Tasks;
    private List<Task> group2Tasks;
    private List<Task> group3Tasks;
    private List<Task> group4Tasks;
    private List<Task> allTasks;
    private List<TaskGroup> groups;

    public TaskSnapshot(TaskGrouper scheduler) {
        this.scheduler = scheduler;
    }

    void capture() {
        group1Tasks = scheduler.getGroup1Tasks();
        group2Tasks = scheduler.getGroup2Tasks();
        group3Tasks = scheduler.getGroup3Tasks();
        group4Tasks = scheduler.getGroup4Tasks();
        allTasks = scheduler.getAllTasks();
        groups = scheduler.getGroups();
    }

    /**
     * Null until capture has been called.
     */
    public List<TaskGroup> getGroups() {
        return groups;
    }

}
