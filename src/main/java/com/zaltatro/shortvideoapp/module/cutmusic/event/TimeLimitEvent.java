/*
 * Carries a recording time limit over the event bus to subscribers such as the music trim panel,
 * which re-clamps its clip length.
 */
package com.zaltatro.shortvideoapp.module.cutmusic.event;

import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;

/**
 * 时间限制变化事件
 */
public class TimeLimitEvent {
    public SvRecordTimeLimit timeLimit;

    public TimeLimitEvent(SvRecordTimeLimit timeLimit) {
        this.timeLimit = timeLimit;
    }
}
