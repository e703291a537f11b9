package com.zaltatro.fanxing.shortvideo.entity;

/**
 * Posted by a sub-category page to set the title of its host screen.
 */
public class TitleEvent {
    public CharSequence title;

    public TitleEvent(CharSequence title) {
        this.title = title;
    }
}
