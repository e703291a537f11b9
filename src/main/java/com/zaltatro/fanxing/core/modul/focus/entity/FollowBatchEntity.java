package com.zaltatro.fanxing.core.modul.focus.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 批量关注
 */
public class FollowBatchEntity implements BaseEntity {
    /**
     * 关注状态
     */
    public int isFollow;
    /**
     * 用户userId
     */
    public long userId;
}
