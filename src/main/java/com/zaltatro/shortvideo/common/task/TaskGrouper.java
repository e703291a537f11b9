/*
 * Collects tasks tagged with a group number and an in-group order, then folds them into TaskGroup
 * objects for a pipeline to run. add stores each task, and buildGroups later walks allTasks in
 * insertion order to produce the groups list. A new TaskGroup starts whenever the group number
 * changes between neighbouring tasks. Within a group, runs of tasks sharing a nonzero order are
 * packed into nested TaskGroups. buildGroups must follow the last add.
 */
package com.zaltatro.shortvideo.common.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务组划分调度
 */
public class TaskGrouper {

    private List<Task> group1Tasks = new ArrayList<>();
    private List<Task> group2Tasks = new ArrayList<>();
    private List<Task> group3Tasks = new ArrayList<>();
    private List<Task> group4Tasks = new ArrayList<>();
    private List<Task> allTasks = new ArrayList<>();
    private List<TaskGroup> groups = new ArrayList<>();  //TaskGroup实际上是由Task组成

    /**
     * @param task  任务
     * @param group 任务组
     * @param order 组内的执行顺序
     * @return this
     */
    public TaskGrouper add(Task task, int group, int order) {
        // Null or disabled tasks are dropped silently. Others are appended with no duplicate
        // check, and a group outside 1 to 4 reaches allTasks but no per-group list.
        if (task != null && task.isEnabled()) {
            task.setGroup(group);
            task.setOrder(order);
            allTasks.add(task);
            switch (group) {
                case 1:
                    group1Tasks.add(task);
                    break;
                case 2:
                    group2Tasks.add(task);
                    break;
                case 3:
                    group3Tasks.add(task);
                    break;
                case 4:
                    group4Tasks.add(task);
                    break;
            }

        }
        return this;
    }

    public void buildGroups(String taskName) {
        // Replaces the previous result each call; a null or empty name groups every task.
        groups = groupTasks(allTasks, taskName);          //按group和order划分任务组
    }

    /**
     * @param allTasks  所有待划分的任务
     * @param startTask 从该任务开始划分，之前的任务被跳过
     * @return 任务组
     */
    public List<TaskGroup> groupTasks(List<Task> allTasks, String startTask) {
        if (allTasks.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<TaskGroup> taskGroups = new ArrayList<>();
        ArrayList<Task> temp = new ArrayList<>();
        ArrayList<Task> orderTemp = new ArrayList<>();
        int group = allTasks.get(0).getGroup();
        int order = allTasks.get(0).getOrder();
        for (Task task : allTasks) {
            // Tasks before the first one named startTask are skipped, and clearing the name ends
            // the skipping. A name that never matches yields an empty list.
            if (!TextUtils.isEmpty(startTask)) {
                if (!task.name.equals(startTask)) {
                    continue;
                } else {
                    group = task.getGroup();
                    order = task.getOrder();
                    startTask = "";
                }
            }
            if (group == task.getGroup()) {  //item的group等于上个的group
                // The tracked order is tested, not the task's own, and it is reassigned only in
                // the last branch. So once a group begins at order 0, every later task of that
                // group goes flat into temp.
                if (order == 0) {
                    temp.add(task);
                } else if (order == task.getOrder()) {
                    orderTemp.add(task);
                } else {
                    order = task.getOrder();
                    // order is updated first, so the packed subgroup carries the order of the task
                    // that closed it.
                    createSubGroup(temp, orderTemp, group, order);
                    orderTemp = new ArrayList<>();
                    orderTemp.add(task);
                }
            } else {
                if (!orderTemp.isEmpty()) {
                    createSubGroup(temp, orderTemp, group, order);
                    orderTemp = new ArrayList<>();
                }
                createGroup(taskGroups, temp, group, order);
                group = task.getGroup();
                order = task.getOrder();
                temp = new ArrayList<>();
                if (order == 0) {
                    temp.add(task);
                } else if (order == task.getOrder()) {
                    orderTemp.add(task);
                } else {
                    createSubGroup(temp, orderTemp, group, order);
                    orderTemp = new ArrayList<>();
                    orderTemp.add(task);
                }
            }
        }
        // The last run never meets a group change, so both buffers are flushed here. Example: A
        // and B in group 1 at order 0, then C and D in group 2 at order 1, then E at order 2. This
        // gives one group of A and B, plus one group holding a subgroup of C and D and a subgroup
        // of E.
        if (!orderTemp.isEmpty()) {
            createSubGroup(temp, orderTemp, group, order);
        }
        if (!temp.isEmpty()) {
            createGroup(taskGroups, temp, group, order);
        }
        return taskGroups;
    }

    /**
     * 创建一个任务组,实际是将任务列表集合放进去
     */
    private void createGroup(ArrayList<TaskGroup> taskGroups, ArrayList<Task> temp, int group, int order) {
        StringBuilder taskNames = new StringBuilder();
        Task[] array = temp.toArray(new Task[temp.size()]);
        for (Task name : array) {
            taskNames.append(name.name).append(" , ");
        }

        // The name joins task names with a trailing separator, for example "A , B , ".
        TaskGroup taskGroup = new TaskGroup(array, taskNames.toString());
        taskGroup.setGroup(group);
        taskGroup.setOrder(order);
        taskGroups.add(taskGroup);
    }

    /**
     * 将同一顺序的任务打包成子任务组，放入所属组的任务列表
     */
    private void createSubGroup(ArrayList<Task> tasks, ArrayList<Task> orderTemp, int group, int order) {
        StringBuilder taskNames = new StringBuilder();
        Task[] array = orderTemp.toArray(new Task[orderTemp.size()]);
        for (Task name : array) {
            taskNames.append(name.name).append(" , ");
        }

        TaskGroup taskGroup = new TaskGroup(array, taskNames.toString());
        taskGroup.setGroup(group);
        taskGroup.setOrder(order);
        // The subgroup goes into the group's buffer, not the result, so it runs as one step of the
        // enclosing group.
        tasks.add(taskGroup);
    }

    List<Task> getGroup1Tasks() {
        return group1Tasks;
    }

    List<Task> getGroup2Tasks() {
        return group2Tasks;
    }

    List<Task> getGroup3Tasks() {
        return group3Tasks;
    }

    List<Task> getGroup4Tasks() {
        return group4Tasks;
    }

    public List<Task> getAllTasks() {
        return allTasks;
    }

    public List<TaskGroup> getGroups() {
        return groups;
    }
}
