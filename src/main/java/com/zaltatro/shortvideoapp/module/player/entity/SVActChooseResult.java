package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 答题结果
 */
public class SVActChooseResult implements BaseEntity {
    /**
     * 文本提示
     */
    public String text;
}
