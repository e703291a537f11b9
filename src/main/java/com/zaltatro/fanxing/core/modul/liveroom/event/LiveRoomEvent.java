package com.zaltatro.fanxing.core.modul.liveroom.event;

/**
 * A follow change made in a live room: the user it concerns and the action (1 follow, 0 unfollow).
 */
public class LiveRoomEvent {
    public final long kugouId;
    public final int action;

    public LiveRoomEvent(long kugouId, int action) {
        this.kugouId = kugouId;
        this.action = action;
    }
}
