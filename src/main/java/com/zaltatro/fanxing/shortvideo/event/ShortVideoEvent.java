/*
 * Message object whose single public int field is filled by its constructor.
 */
package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted by the real-name screens when the short-video state of the user changed; type tells what.
 */
public class ShortVideoEvent {
    public int type;

    public ShortVideoEvent(int type) {
        this.type = type;
    }
}
