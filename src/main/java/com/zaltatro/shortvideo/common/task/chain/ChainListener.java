/*
 * Callback told of a task group's result in a chained pipeline.
 */
package com.zaltatro.shortvideo.common.task.chain;

import com.zaltatro.shortvideo.common.task.Task;

public interface ChainListener {
    void onResult(Task task);
}
