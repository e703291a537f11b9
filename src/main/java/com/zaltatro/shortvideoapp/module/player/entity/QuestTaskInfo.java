/*
 * Plain holder of four int counters and flags; it has no methods, so callers read the fields
 * directly.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 用户答题任务状态
 */
public class QuestTaskInfo implements BaseEntity {
    public int is_sign;//是否签到
    public int is_watch;//是否完成观看任务
    public int award_cert_num;//证书数量
    public int total_gold_num;//小样币
}
