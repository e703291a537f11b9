/*
 * Holds OpusInfo entries with a count and a hasNext flag; SearchResult uses it as video_data.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class VideoListDataBean implements BaseEntity{

    public int count;
    public boolean hasNext;
    public List<OpusInfo> list;
}
