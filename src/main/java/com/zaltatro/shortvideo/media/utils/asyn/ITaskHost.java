package com.zaltatro.shortvideo.media.utils.asyn;

/**
 * The owner of a task; its result is dropped once the owner is gone.
 */
public interface ITaskHost {
    boolean isAlive();
}
