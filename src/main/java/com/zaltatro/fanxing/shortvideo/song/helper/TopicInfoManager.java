/*
 * One eagerly created instance per process holds a single topic reference; setTopicInfo replaces
 * it, null clears it, and both getters return that same reference.
 */
package com.zaltatro.fanxing.shortvideo.song.helper;

import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;

/**
 * Holds the topic the user is recording for, from the music picker to the recorder and the
 * publish page; null when the recording has no topic.
 */
public class TopicInfoManager {

    private static final TopicInfoManager INSTANCE = new TopicInfoManager();

    /**
     * volatile, so a topic set on one thread is seen by readers on other threads without locking.
     */
    private volatile VideoTopicExtraInfoEntity topicInfo;

    private TopicInfoManager() {
    }

    public static TopicInfoManager getInstance() {
        return INSTANCE;
    }

    public VideoTopicExtraInfoEntity getTopicInfo() {
        return topicInfo;
    }

    public VideoTopicExtraInfoEntity getCurrentTopic() {
        return topicInfo;
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.topicInfo = topicInfo;
    }
}
