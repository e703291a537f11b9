package com.zaltatro.shortvideo.common.task;

/**
 * 一个任务组跟任务本身差不多，它实际是由多个任务组成
 */
public final class TaskGroup extends Task {
    private Task[] tasks;

    public TaskGroup(Task[] tasks, String name) {
        super(name);
        this.tasks = tasks;
    }

    public Task[] getTasks() {
        return tasks;
    }

    //它的执行就是所有子任务的执行
    //只要任意一个任务执行失败就会认为任务组失败
    @Override
    public boolean execute() {
        // Despite its name, this holds "has failed": it is set to true once a child fails or the
        // group is interrupted, and the result is inverted on return.
        boolean success = false;
        for (Task task : tasks) {
            if (!getInterruptFlag().isInterrupted()) {
                task.runSync();  // 任务组未被中断时执行子任务
            } else {
                // Once interrupted, the remaining children are skipped and the group counts as
                // failed.
                success = true;
            }

            //Since here is a synchronous single thread, as long as a failure occurs, there will be no chance to succeed later
            if (!success) {
                success = !task.isSuccess();
            }
        }
        return !success;
    }

    @Override
    public void stop() {
        super.stop();
        for (Task task : tasks) {
            // Children are flagged before stop so any child not yet started will skip execute.
            task.getInterruptFlag().interrupt();   //标记子任务中断
            task.stop();
        }
    }
}
