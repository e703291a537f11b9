package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * Work done off the main thread; its result goes to an IResult.
 */
public interface ITask<T> {
    T run();
}
