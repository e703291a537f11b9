/*
 * Each row's values are fixed at construction and have no setters. The two-argument constructor
 * leaves the topic id null.
 */
package com.zaltatro.shortvideoapp.module.homepage.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * Wraps a list item together with the view holder type used to show it.
 */

public class TopicListWrapper implements BaseEntity {
    private String mTopicId;
    private int mViewHoldType;
    public static final int VIEW_HOLDER_TYPE_VIDEO         = 1;
    public static final int VIEW_HOLDER_TYPE_BANNER        = 2;
    public static final int VIEW_HOLDER_TYPE_CREATE_TOPIC  = 3;
    /**
     * Held as Object, and nothing here checks that it fits the holder type.
     */
    private Object  mEntity;

    public TopicListWrapper(Object entity, String topicId, int holdType) {
        mViewHoldType = holdType;
        mTopicId = topicId;
        mEntity = entity;
    }

    public TopicListWrapper(Object entity, int holdType) {
        mViewHoldType = holdType;
        mEntity = entity;
    }

    public int getViewHoldType() {
        return mViewHoldType;
    }

    public String getTopicId() {
        return mTopicId;
    }

    public Object getEntity() {
        return mEntity;
    }
}
