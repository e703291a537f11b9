/*
 * Wraps a mutable int position, set by the constructor, in a public field.
 */
package com.zaltatro.fanxing.shortvideo.holder;

public class PositionHolder {
    public PositionHolder(int pos){
        position = pos;
    }
    public int position;
}
