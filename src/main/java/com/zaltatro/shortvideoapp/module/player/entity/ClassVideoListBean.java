/*
 * Holds one page of OpusInfo videos with paging flag, total count and per-kind question counts.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class ClassVideoListBean implements BaseEntity {

    public int  count;//总条数
    public int  gold_count;//金币题数
    public int  q_count;//自定义题数
    public int  a_count;//作业题数
    public boolean  hasNext;
    public int  unfinish_count;//未做题数
    public int  finish_count;//做过题数
    public List<OpusInfo> list;//视频列表
}
