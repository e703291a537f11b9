package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

import java.util.List;

/**
 * data stays null until it is assigned.
 */
public class TopicResponse implements ListenerCallback {
    public List<TopicEntity> data;
}
