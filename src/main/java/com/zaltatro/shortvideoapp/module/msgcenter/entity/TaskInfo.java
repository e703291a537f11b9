package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 用户任务单
 *
 */
public class TaskInfo implements BaseEntity {
    /**
     * 0 means not done, 1 means done.
     */
    public int finish;//单项任务是否完成 ：0-未，1-已
    public int done;//已完成数
    public long start_time;//开始日期unix
    public long end_time;//信息截止日期
    public int all;//总任务数
    public int total;//可完成数
    public int done_day;//当日完成数
}
