package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Gets, on the main thread, a task's result or its failure.
 */
public interface IResult<T> {
    void onSuccess(T result);

    void onFail();
}
