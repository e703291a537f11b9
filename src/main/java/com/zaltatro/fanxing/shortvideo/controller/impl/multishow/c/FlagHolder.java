/*
 * Mutable boolean box; callers read and set enabled directly.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c;

public class FlagHolder {
    public boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
