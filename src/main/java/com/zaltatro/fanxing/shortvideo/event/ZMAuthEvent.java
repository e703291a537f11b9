package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted by the Zhima authentication screen with its result status.
 */
public class ZMAuthEvent {
    public int status;

    public ZMAuthEvent(int status) {
        this.status = status;
    }
}
