/*
 * Groups four TaskInfo progress records, one each for like, praise, invite and send-video tasks.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 用户任务列表
 *
 */
public class TaskList implements BaseEntity {
    public TaskInfo like;//点赞
    public TaskInfo great;//夸赞
    public TaskInfo invite;//邀请
    public TaskInfo send_video;//发视频
}
