/*
 * Holds one page of recommended works and a flag telling whether another page follows.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.base.entity.ListBeanBase;

import java.util.List;

public class RecommendListDataBean implements ListBeanBase {
    public List<OpusInfo> list;
    public boolean hasNext;
}
