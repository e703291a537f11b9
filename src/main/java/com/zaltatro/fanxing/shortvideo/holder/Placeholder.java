/*
 * Empty class with no fields and a constructor that does nothing.
 */
package com.zaltatro.fanxing.shortvideo.holder;

public class Placeholder {
    public Placeholder(){

    }
}
