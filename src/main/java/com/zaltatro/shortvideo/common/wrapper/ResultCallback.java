/*
 * Reports start, progress percentages and a final result with an error code and message.
 */
package com.zaltatro.shortvideo.common.wrapper;

public interface ResultCallback<T> {
    public void onStarted();
    public void onFinished(T data, int errCode, String msg, int percent);
    public void onProgress(T data, int percent);
}
