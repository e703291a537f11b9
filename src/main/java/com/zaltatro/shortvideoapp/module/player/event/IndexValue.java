/*
 * Holds one mutable int index, given at construction and writable afterwards.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class IndexValue {

    public int index;

    public IndexValue(int index) {
        this.index = index;
    }
}
