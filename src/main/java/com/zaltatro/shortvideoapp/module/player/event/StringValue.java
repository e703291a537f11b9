/*
 * Holds one text; the constructor replaces the empty default, even with null.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class StringValue {

    public String text = "";

    public StringValue(String value) {
        this.text = value;
    }
}
