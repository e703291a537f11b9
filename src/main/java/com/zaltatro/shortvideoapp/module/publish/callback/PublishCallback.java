/*
 * Callback for a publish run: start and finish signals, adding and removing Task files, a mode,
 * and a typed result with a code.
 */
package com.zaltatro.shortvideoapp.module.publish.callback;

import com.zaltatro.shortvideo.common.task.Task;

public interface PublishCallback {
    void onStart();

    void addFile(Task file);

    <T> void setResult(T result, int code);

    void removeFile(Task file);

    void setMode(int mode);

    void onFinish();
}
