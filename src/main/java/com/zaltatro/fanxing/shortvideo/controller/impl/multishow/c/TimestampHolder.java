/*
 * Mutable long box; callers read and replace timestamp in place.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c;

public class TimestampHolder {
    public long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
