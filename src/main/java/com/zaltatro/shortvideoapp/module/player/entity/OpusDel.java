package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

public class OpusDel implements BaseEntity {
    public int type;
    public String id;
}

//	id	作品id	number/string
//	type	类型id
//1、社交评论
//2、点赞活动
//3、审核中视频
//4、已发布视频
