/*
 * Carries which video got a new comment or reply, so listeners can keep comment counts in step.
 */
package com.zaltatro.shortvideoapp.module.player.event;

/**
 * Posted when a comment (type 1) or a reply (type 2) is added to a video.
 */
public class CommentCountEvent {

    public String videoId;

    public int type;

    public CommentCountEvent(String videoId, int type) {
        this.videoId = videoId;
        this.type = type;
    }
}
