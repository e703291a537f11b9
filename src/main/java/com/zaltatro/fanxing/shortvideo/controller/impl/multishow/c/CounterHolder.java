/*
 * Mutable int box; callers read and change count directly.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c;

public class CounterHolder {
    public int count;

    public CounterHolder(int count) {
        this.count = count;
    }
}
