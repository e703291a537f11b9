/*
 * Runnable that builds and runs the ChainTask pipeline for uploading a recorded session: a fixed
 * sequence of named tasks ending in PublishTask, produced by an UploadTaskCreator tied to the same
 * listener. The first run builds the chain and starts it with the publish flag. After rebind()
 * swaps the listener, a later run waits 500 ms and restarts the existing chain with false passed
 * to setEnabled. Observer callbacks pass task start, failure and finish to the current listener,
 * and recycle() drops the chain so the next run builds a fresh one.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadListener;
import com.zaltatro.shortvideo.common.task.Task;
import com.zaltatro.shortvideo.common.task.TaskCallback;
import com.zaltatro.shortvideo.common.task.TaskObserver;
import com.zaltatro.shortvideo.common.task.chain.ChainListener;
import com.zaltatro.shortvideo.common.task.chain.ChainTask;

public class UploadTask implements Runnable {
    private UploadListener callback;
    private RecordSession session;
    private boolean publish;
    /**
     * Set only by rebind and never cleared, so every run after a rebind restarts the existing
     * chain instead of building a new one.
     */
    private boolean needsRerun;
    private UploadTaskCreator taskCreator;
    private ChainTask taskBus;

    public UploadTask(final UploadListener callback, RecordSession session, boolean publish) {
        this.callback = callback;
        this.session = session;
        this.publish = publish;
        taskCreator = new UploadTaskCreator(session, callback);
    }

    /**
     * 重新关联监听器
     */
    public void rebind(UploadListener callback) {
        this.callback = callback;
        needsRerun = true;
        // The new listener also goes to the creator, so tasks it creates later report to it.
        publish = false;
        taskCreator.setUploadListener(callback);
    }

    @Override
    public void run() {
        // If the chain was recycled, the rebind is ignored: a fresh chain is built and started
        // with the stored publish flag, which rebind left false.
        if (needsRerun && taskBus != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startTasks(false);
        } else {
            buildTaskBus();
            startTasks(publish);
        }
    }

    private void buildTaskBus() {
        if (taskCreator == null) {
            FxLogger.error("==TaskLog==", "uploadTaskCreator not build exception");
            return;
        }
        taskBus = new ChainTask("SVUploadTaskBus");
        // Tasks are added in this order; the numeric arguments are passed through to ChainTask as
        // given.
        taskBus.withTaskCreator(taskCreator)
                .addTask("MakeVideoCoverTask", 4)
                .addTask("mergeRecordVideo", 5)
                .addTask("MergeCostarVideo", 4)
                .addNamedTask("MergeWaterMarkTask", 2, 2)
                .addNamedTask("MakeCoverTask", 2, 1)
                .addNamedTask("MakeWebpImgTask", 2, 1)
                .addNamedTask("UploadVideoCoverTask", 2, 1)
                .addNamedTask("UploadWebpTask", 2, 1)
                .addNamedTask("UploadUserAudioTask", 2, 1)
                .addNamedTask("UploadGifWebpCoverTask", 2, 1)
                .addTask("UploadCostarFileTask", 4)
                .addNamedTask("MakeCostarVideoCoverTask", 2, 5)
                .addNamedTask("UploadCostarVideoCoverTask", 2, 5)
                .addNamedTask("MakeCostarListCoverTask", 2, 5)
                .addNamedTask("UploadCostarListCoverTask", 2, 5)
                .addNamedTask("UploadVideoTask", 2, 6)
                .addTask("PublishTask", 4);

        taskBus.startAll();
        taskBus.setCallback(new TaskCallback() {

        });
        taskBus.addObserver(new TaskObserver() {

            @Override
            public void onFinish() {
                FxLogger.debug("==TaskLog==", "onTaskBusStart  ");
            }

            @Override
            public void onTaskFinished(Task task, boolean isSucceed) {
                if (task == null) {
                    FxLogger.debug("==TaskLog==", "onTaskFinish = task is Null");
                    return;
                }
                FxLogger.debug("==TaskLog==", "onTaskFinish = " + task.getName() + "  isSucceed = " + isSucceed);
                if (!isSucceed) {
                    // Only a failed mergeRecordVideo finishes the whole chain; other failed tasks
                    // reach the listener only through onTaskUpdate.
                    if (task.getName().equals("mergeRecordVideo")) {
                        taskBus.finish(true);
                    }
                    if (callback != null) {
                        callback.onTaskUpdate(task);
                    }
                }
                // onTaskFinish reaches the listener for every finished task, succeeded or failed;
                // the field is read at call time, so a rebind redirects it.
                if (callback != null) {
                    callback.onTaskFinish(task);
                }
            }

            @Override
            public void onTaskStart(Task task) {
                if (task == null) {
                    return;
                }
                FxLogger.debug("==TaskLog==", "onTaskStart  " + task.getName());
                // Once the chain has failed, PublishTask gets its interrupt flag set as it starts.
                if (taskBus.isFailed() && "PublishTask".equals(task.getName())) {
                    task.getInterruptFlag().set();
                }
                if (callback != null) {
                    callback.onTaskStart(task);
                }
            }
        });
        taskBus.addChainListener(new ChainListener() {
            @Override
            public void onResult(Task task) {
                if (task == null) {
                    FxLogger.debug("==TaskLog==", "onTaskBlock = task is Null");
                    return;
                }
                FxLogger.debug("==TaskLog==", "onTaskBlock  " + task.getName());
            }
        });
    }

    public void cancel() {
        if (taskBus != null) {
            taskBus.stop();
        }
    }

    private void startTasks(boolean publish) {
        if (taskBus == null) {
            FxLogger.error("==TaskLog==", "uploadProject not build exception");
            return;
        }

        // The publish argument goes to setEnabled before start; reruns after a rebind always pass
        // false.
        taskBus.setEnabled(publish);
        taskBus.start();
    }

    public ChainTask getTaskBus() {
        return taskBus;
    }

    /**
     * Resets and drops the chain, so the next run builds a new one whatever needsRerun says.
     */
    public void recycle() {
        FxLogger.debug("==TaskLog==", " recycle  ");
        if (taskBus != null) {
            taskBus.reset();
            taskBus = null;
        }
    }

}
