/*
 * Getter-only holder: nothing here sets the lists, so they are filled from outside and stay null
 * when absent; the getters return the stored lists themselves.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

/**
 * Hot search words and hot topics shown before the user types a keyword.
 */
public class SearchHotEntity implements BaseEntity {
    private List<String> tags;
    private List<TopicEntity> topics;

    public List<String> getTags() {
        return tags;
    }

    public List<TopicEntity> getTopics() {
        return topics;
    }
}
