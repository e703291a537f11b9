package com.zaltatro.fanxing.modul.setting.model;

/**
 * Mutable holder for two long values with public fields.
 */
public class LongPair {
    public long first;
    public long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }
}
