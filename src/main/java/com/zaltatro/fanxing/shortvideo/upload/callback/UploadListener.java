package com.zaltatro.fanxing.shortvideo.upload.callback;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.task.Task;

/**
 *  上传过程的回调: the upload task chain reports its steps, progress, errors and retries here.
 */
public interface UploadListener {
    /**
     * 判断是否可继续上传
     *
     * @return false once the upload has stopped
     */
    boolean isStepEnabled();

    /**
     * 返回执行结果
     *
     * @param step        上传阶段
     * @param subProgress 阶段进度
     * @param extra       返回数据
     */
    void onProgress(int step, int subProgress, Bundle extra);

    /**
     * 处理失败的上传任务
     *
     * @param task 上传任务
     */
    void onTaskUpdate(Task task);

    void onTaskStart(Task task);

    void onTaskFinish(Task task);

    /**
     * Reports an error of one step: the error data and its type.
     */
    <T> void onError(T data, int type);

    /**
     * A first publish starts the measurements.
     */
    void initApm();

    void clearApmState();

    /**
     * A publish that runs again, with the number of earlier attempts.
     */
    void onRetry(int count);
}
