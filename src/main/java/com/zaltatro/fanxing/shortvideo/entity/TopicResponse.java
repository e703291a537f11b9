/*
 * Wraps a list of TopicEntity items in a public data field that stays null until assigned.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

import java.util.List;

public class TopicResponse implements BaseEntity {
    public List<TopicEntity> data;
}
