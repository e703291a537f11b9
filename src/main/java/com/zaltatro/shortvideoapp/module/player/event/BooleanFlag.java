/*
 * Holds one mutable boolean, false until set through the public field.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class BooleanFlag {

    public boolean enabled;

}
