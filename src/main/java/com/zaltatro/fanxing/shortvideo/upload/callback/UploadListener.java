package com.zaltatro.fanxing.shortvideo.upload.callback;

import android.os.Bundle;

import com.zaltatro.shortvideo.common.task.Task;
import com.zaltatro.shortvideoapp.module.publish.callback.PublishCallback;

/**
 *  上传过程的回调. 继承 PublishCallback
 */
public interface UploadListener extends PublishCallback{
    /**
     * 判断是否取消上传
     *
     * @return 是否已取消
     */
    boolean isCancelled();

    /**
     * 返回执行结果
     *
     * @param errorCode 错误码
     * @param state     上传阶段
     * @param data      返回数据
     */
    void onResult(int state, int errorCode, Bundle data);

    /**
     * 处理上传任务
     *
     * @param task 上传任务
     */
    void onTask(Task task);

}
