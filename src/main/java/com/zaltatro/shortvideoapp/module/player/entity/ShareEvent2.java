/*
 * Event posted by ImageShareHandler; the video id is kept in the inherited text field.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

public class ShareEvent2 extends KeyedTextEntity {
    public String shareUrl;

    public ShareEvent2(String videoId, String shareUrl) {
        super(videoId);
        this.shareUrl = shareUrl;
    }
}
