/*
 * Receives a media process's outcome, cancellation and progress value.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

public interface IProcessCallback {
    void onSuccess();
    void onFailure();
    void onCancel();
    void onProgress(int value);
}
