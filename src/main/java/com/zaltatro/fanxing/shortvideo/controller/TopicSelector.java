/*
 * Holds only a listener contract that receives loaded topics or a failure message.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

import java.util.List;

public interface TopicSelector {

    interface TopicListener {
        void onLoadFailed(String msg);

        void onTopicsLoaded(List<TopicEntity> list);
    }
}
