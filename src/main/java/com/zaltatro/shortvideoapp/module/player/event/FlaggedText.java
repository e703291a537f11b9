/*
 * Pairs a mutable boolean with a text string, both set by the constructor.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class FlaggedText {

    public FlaggedText(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }

    public boolean enabled;
    public String text;

}
