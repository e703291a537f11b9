/*
 * Plain data record pairing a user id with an integer follow flag.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 关注返回的结构
 */
public class FollowStateModel implements BaseEntity {
    public int isFollow;
    public long userId;
}
