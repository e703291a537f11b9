/*
 * Holds one mutable boolean, set by the constructor and writable afterwards.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class BooleanValue {

    public boolean enabled;

    public BooleanValue(boolean value) {
        this.enabled = value;
    }

}
