/*
 * Carries one page of hot short-video results: the OpusInfo items, a flag saying whether another
 * page follows, and ShortVideoOperateEntity entries. Fields are public and also reached through
 * getters and setters, and both lists stay null until assigned.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * Description : 短视频-热门视频列表model
 */
public class ShortVideoHotListEntity implements BaseEntity {

    public boolean hasNext;
    public List<OpusInfo> list;
    public List<ShortVideoOperateEntity> operates;

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public List<OpusInfo> getList() {
        return list;
    }

    public void setList(List<OpusInfo> list) {
        this.list = list;
    }

    public List<ShortVideoOperateEntity> getOperates() {
        return operates;
    }

    public void setOperates(List<ShortVideoOperateEntity> operates) {
        this.operates = operates;
    }
}
