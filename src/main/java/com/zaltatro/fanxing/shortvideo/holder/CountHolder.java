/*
 * Wraps a mutable int count, set by the constructor, in a public field.
 */
package com.zaltatro.fanxing.shortvideo.holder;

public class CountHolder {
    public CountHolder(int cnt){
        count = cnt;
    }
    public int count;
}
