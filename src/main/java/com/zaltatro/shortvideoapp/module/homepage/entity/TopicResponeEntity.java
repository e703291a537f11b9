/*
 * Response with public fields holding a page of TopicEntity items, a total count, and whether more
 * pages follow.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class TopicResponeEntity implements BaseEntity {
    public List<TopicEntity> list;
    public int  total_size;
    public boolean hasNext;
}
