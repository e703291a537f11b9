package com.zaltatro.shortvideoapp.module.player.entity;

import com.zaltatro.shortvideo.common.listener.ListenerCallback;

/**
 * 答题结果
 */
public class SVActChooseResult implements ListenerCallback {
    /**
     * 文本提示
     */
    public String text;
}
