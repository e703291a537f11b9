/*
 * Plain message object: the constructor stores the video id and source type in public fields that
 * subscribers read directly.
 */
package com.zaltatro.fanxing.shortvideo.event;

/**
 * Posted after a comment on a video was sent, so that its cover and comment count can be brought up
 * to date; type tells where the comment came from.
 */
public class CommentSentEvent {
    public String videoId;
    public int type;

    public CommentSentEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }
}
