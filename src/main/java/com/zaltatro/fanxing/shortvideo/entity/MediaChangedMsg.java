package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 媒体文件发生变化的消息
 */
public class MediaChangedMsg implements BaseEntity {
}
