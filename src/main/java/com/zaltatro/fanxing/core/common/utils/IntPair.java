/*
 * Immutable holder of two values of any types, whatever the name suggests; getFirst and first, and
 * getSecond and second, return the same fields.
 */
package com.zaltatro.fanxing.core.common.utils;

/**
 * Two values carried together.
 */
public class IntPair<F, S> {
    private final F first;
    private final S second;

    public IntPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public F first() {
        return first;
    }

    public S second() {
        return second;
    }
}
