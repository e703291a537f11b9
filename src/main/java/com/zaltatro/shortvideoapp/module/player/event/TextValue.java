/*
 * Holds one mutable label string, set by the constructor.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class TextValue {

    public String label;

    public TextValue(String label) {
        this.label = label;
    }
}
