/*
 * Extends a standard pitch with how long the pitch was held as hit, stored in hitContinueTime, and
 * prints all four values in toString.
 */
package com.zaltatro.fanxing.core.modul.liveroom.entity;

/**
 * 击中音高
 */
public class HitPitchEntity extends StandardPitchEntity {

    //被击中音高持续时间
    private long hitContinueTime;

    public HitPitchEntity() {
    }

    /**
     * Passes pitch, start time and duration to the parent; hitContinueTime stays 0 until its
     * setter runs.
     */
    public HitPitchEntity(long pitch, long startTime, int duration) {
        super(pitch, startTime, duration);
    }

    public long getHitContinueTime() {
        return hitContinueTime;
    }

    public void setHitContinueTime(long hitContinueTime) {
        this.hitContinueTime = hitContinueTime;
    }

    @Override
    public String toString() {
        return "HitPitchEntity{" + "pitch=" + pitch + ", startTime=" + startTime + ", duration=" + duration +
                ", hitContinueTime = " + hitContinueTime + "}";
    }
}
