/*
 * Holds an array of Task objects in a single public field.
 */
package com.zaltatro.shortvideoapp.module.publish;

import com.zaltatro.shortvideo.common.task.Task;

public class PublishHolder {
    public Task[] files;
}
