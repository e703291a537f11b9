/*
 * Holds one mutable int, given at construction and writable afterwards.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class IntValue {

    public int number;

    public IntValue(int value) {
        number = value;
    }

}
