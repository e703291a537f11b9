/*
 * Immutable pairing of a name with an integer count. Both are fixed at construction and read only
 * through getters.
 */
package com.zaltatro.fanxing.core.socket.entity;

/**
 * 键值对
 */

public class KeyPair {
    private final String name;
    private final int count;

    public KeyPair(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
