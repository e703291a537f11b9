/*
 * Groups a follow-list response: a total, two lists of CategoryAnchorInfo, and live counts split
 * into total, mobile and PC figures, all public fields without logic.
 */
package com.zaltatro.fanxing.core.modul.information.entity;

import com.zaltatro.fanxing.core.modul.category.entity.CategoryAnchorInfo;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * 关注列表
 */
public class FollowInfoList implements BaseEntity {

    public int total;
    public List<CategoryAnchorInfo> list;
    public int totalLiveCount;
    public int mobileLiveCount;
    public int pcLiveCount;
    public List<CategoryAnchorInfo> roomInfo;
}
