/*
 * Holds one note of the reference pitch line; pitch and duration are accepted as long but narrowed
 * to int by a cast. The empty constructor leaves every field 0.
 */
package com.zaltatro.fanxing.core.modul.liveroom.entity;

import com.zaltatro.shortvideo.common.listener.BaseEntity;

/**
 * 标准音高: a note of the song's reference pitch line, from startTime for duration milliseconds.
 */
public class StandardPitchEntity implements BaseEntity {
    protected int pitch;
    protected long startTime;
    protected int duration;

    public StandardPitchEntity() {
    }

    public StandardPitchEntity(long pitch, long startTime, int duration) {
        this.pitch = (int) pitch;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getPitch() {
        return pitch;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = (int) duration;
    }
}
