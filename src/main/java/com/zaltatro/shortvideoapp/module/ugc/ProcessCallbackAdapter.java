/*
 * Remembers the last process outcome: isRunning is false until onSuccess sets it true, and
 * onFailure sets it false again.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;

public abstract class ProcessCallbackAdapter implements IProcessCallback {
    private boolean running;

    @Override
    public void onSuccess() {
        running = true;
    }

    @Override
    public void onFailure() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
