package com.zaltatro.shortvideo.common.task;

import com.zaltatro.shortvideo.common.util.FxLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Task pipeline
 */
public class TaskPipeline extends Task implements TaskObserver {

    private final int timeoutMs;
    private final TaskGrouper scheduler;       //调度整个工作流的顺序
    private final TaskTimer defaultTimer;
    private TaskRegistry registry;                                               //按任务名创建并缓存任务
    private TaskSnapshot snapshot;                                               //用作分别存储的不同组别的任务集合
    private List<TaskGroup> groups;                                              //TaskGroup
    private List<TaskObserver> observers = new ArrayList<>();                    //用作回调结果使用
    private TaskCallback callback;
    private boolean failed = false;
    private TaskTimer pipelineTimer;

    public TaskPipeline(String pipelineName) {
        super(pipelineName);
        // Stored but not read anywhere in this class.
        this.timeoutMs = 2000;
        this.scheduler = new TaskGrouper();
        this.snapshot = new TaskSnapshot(scheduler);
        this.defaultTimer = new TaskTimer();
        setPipelineTimer(defaultTimer);
    }

    @Override
    public void runSync() {
        // The snapshot only holds references to the grouper's lists, so startAll or startFrom must
        // run before runSync, otherwise groups is empty.
        snapshot.capture();      //获取调度器中分组后的任务集合
        prepareGroups();
        // This fires the observers' onFinish, which the interface describes as the call before the
        // pipeline runs, and starts pipelineTimer.
        onFinish();
        // The pipeline's own runSync honours its interruptFlag, which prepareGroups has just
        // cleared.
        super.runSync();
    }

    private void prepareGroups() {
        failed = false;
        // Flags are cleared so that a pipeline stopped earlier can run again.
        interruptFlag.clear();
        groups = snapshot.getGroups();       //获取到分组后的taskGroup任务集合，（TaskGroup实际是由Task组成）
        TaskVisitor visitor = new TaskVisitor() {
            @Override
            public void visit(Task task) {           //清除各任务的中断标记
                task.getInterruptFlag().clear();
            }
        };
        visitGroups(groups, visitor);
    }

    /**
     * Set a ITaskCreator to create task instance,If not, an illegal asset error is thrown when add() and after() is subsequently called.
     * 创建一个任务构建工厂，添加各线程任务
     *
     * @param creator 任务构造器
     * @return TaskPipeline.this
     */
    public TaskPipeline withTaskCreator(TaskCreator creator) {
        registry = new TaskRegistry(creator);
        return this;
    }

    /**
     * You can have multiple tasks with exactly the same task name, but after creating the task instance,
     * task of the same name will only execute once. After setting a ITaskCreator, the task will be created based on the task name.
     * 添加各总线任务
     *
     * @param name  thread name
     * @param group thread group
     * @return TaskPipeline.this
     * @see TaskPipeline#withTaskCreator(TaskCreator)
     */
    public TaskPipeline addTask(String name, int group) {
        addNamedTask(name, group, 0);
        return this;
    }

    /**
     * You can have multiple tasks with exactly the same task name, but after creating the task instance,
     * task of the same name will only execute once. After setting a ITaskCreator, the task will be created based on the task name.
     *
     * @param name  thread name
     * @param group task group
     * @param order execution order of the task within its group
     * @return TaskPipeline.this
     * @see TaskPipeline#withTaskCreator(TaskCreator)
     */
    public TaskPipeline addNamedTask(String name, int group, int order) {
        if (registry == null) {
            // This is an Error, not an exception, so ordinary catch(Exception) blocks will not
            // catch it.
            throw new IllegalAccessError("You should set a ITaskCreator with withTaskCreator(), and then you can call add() and after() with task name.");
        }
        // The same name returns the cached instance, so adding it twice puts one Task object into
        // two slots.
        Task task = registry.getOrCreate(name);
        addTaskInstance(task, group, order);
        return this;
    }

    /**
     * Add a task instance.
     * 添加各线程任务的实例化对象
     *
     * @param task  task instance.
     * @param group task's group
     * @param order execution order of the task within its group
     * @return TaskPipeline.this
     */
    public TaskPipeline addTaskInstance(Task task, int group, int order) {
        // Disabled or null tasks are dropped silently.
        if (task != null && task.isEnabled()) {
            task.addListener(new TaskListenerAdapter(this));
            task.setTimer(defaultTimer);
            scheduler.add(task, group, order);
        }
        return this;
    }

    public void setInterrupted(boolean interrupted) {
        if (interrupted) {
            interruptFlag.interrupt();
        } else {
            interruptFlag.clear();
        }
    }

    public boolean isInterrupted() {
        return interruptFlag.isInterrupted();
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * 将所有任务按组划分，生成任务组集合
     */
    public void startAll() {
        startFrom(null);
    }

    /**
     * 从指定任务开始划分任务组，它之前的任务不参与分组
     *
     * @param taskName tasks in the same group after this task will be executed.
     */
    public void startFrom(String taskName) {
        // The scheduler is final and set in the constructor, so it is never null here.
        if (scheduler != null) {
            scheduler.buildGroups(taskName);
        }
    }

    @Override
    public void onFinish() {
        pipelineTimer.start();
        if (observers == null || observers.isEmpty()) {
            return;
        }
        for (TaskObserver observer : observers) {
            observer.onFinish();
        }
    }

    @Override
    public void onTaskStart(Task task) {
        if (observers == null || observers.isEmpty()) {
            return;
        }
        for (TaskObserver observer : observers) {
            observer.onTaskStart(task);
        }
    }

    @Override
    public void onTaskFinished(Task task, boolean success) {
        if (observers != null && !observers.isEmpty()) {
            for (TaskObserver observer : observers) {
                observer.onTaskFinished(task, success);
            }
        }
        // failed is sticky until the next runSync calls prepareGroups.
        if (!success) {
            failed = true;
        }
    }

    /**
     * Add available job observers to accept job status callbacks
     *
     * @param observer observer
     */
    public void addObserver(TaskObserver observer) {
        observers.add(observer);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    private void setPipelineTimer(TaskTimer timer) {
        this.pipelineTimer = timer;
    }

    @Override
    public boolean execute() {
        for (TaskGroup taskGroup : groups) {
            // The interrupt check runs only between groups; a group that is already running
            // finishes its own checks.
            if (isInterrupted()) {
                return false;
            }
            runGroup(taskGroup);
        }
        return true;
    }

    protected void runGroup(TaskGroup taskGroup) {
        switch (taskGroup.getGroup()) {
            case 1:
                // When called off the main thread, tasks are posted and not awaited, so the next
                // group may start before they run.
                TaskRunner.runOnMain(taskGroup.getTasks(), interruptFlag);
                break;
            case 2:
                TaskLatch latch = null;
                Task[] tasks = taskGroup.getTasks();
                if (tasks.length != 0) {
                    // This is the only group kind that blocks the pipeline until every task is
                    // done.
                    latch = TaskRunner.submitGroup(tasks, interruptFlag);
                }
                if (latch != null) {
                    latch.await();
                }
                break;
            case 3:
                // This is fire-and-forget; the pipeline's success does not reflect these tasks.
                TaskRunner.runInBackground(taskGroup.getTasks(), interruptFlag);
                break;
            case 4:
                TaskRunner.runInline(taskGroup.getTasks(), interruptFlag);
                // Any other group value is silently skipped.
                break;
        }
    }

    /**
     * 停止所有的任务
     */
    @Override
    public void stop() {
        FxLog.debug("==TaskLog==", getName() + " stop");
        if (interruptFlag != null) {
            interruptFlag.interrupt();
        }
        if (groups != null) {
            for (TaskGroup group : groups) {
                Task[] tasks = group.getTasks();
                if (tasks != null) {
                    for (Task task : tasks) {
                        if (task != null) {
                            task.getInterruptFlag().interrupt();
                            task.stop();
                        }
                    }
                }
            }
        }
        super.stop();
    }

    private void visitTask(Task task, TaskVisitor taskVisitor) {
        if (task == null) {
            return;
        }
        // A group's children are visited before the group itself, in depth-first order.
        if (task instanceof TaskGroup) {  //TaskGroup会分解成多个子任务
            TaskGroup taskGroup = (TaskGroup) task;
            Task[] tasks = taskGroup.getTasks();
            for (Task childTask : tasks) {
                visitTask(childTask, taskVisitor);
            }
            taskVisitor.visit(task);
        } else {
            taskVisitor.visit(task);
        }
    }

    private void visitGroups(List<TaskGroup> groups, TaskVisitor taskVisitor) {
        if (groups == null) {
            return;
        }
        for (TaskGroup taskGroup : groups) {
            visitTask(taskGroup, taskVisitor);
        }
    }

    interface TaskVisitor {
        void visit(Task task);
    }

    public void reset() {
        // Registered tasks and groups stay; only the observers are dropped.
        stop();
        if (observers != null) {
            observers.clear();
        }
    }

    private static class TaskListenerAdapter implements Task.TaskListener {
        private TaskPipeline pipeline;

        TaskListenerAdapter(TaskPipeline pipeline) {
            this.pipeline = pipeline;
        }

        @Override
        public void onFinish(Task task, boolean success) {
            pipeline.onTaskFinished(task, success);
        }

        @Override
        public void onStart(Task task) {
            pipeline.onTaskStart(task);
        }
    }
}
