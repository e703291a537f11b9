/*
 * Holds two strings fixed at construction; the constructor accepts null for either one.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.c;

public class ResourcePair {
    public final String key;
    public final String value;

    public ResourcePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
