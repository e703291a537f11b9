/*
 * Holds one measured text unit with no setters: its text, the index of the source array element it
 * came from, its drawn width and its character count.
 */
package com.zaltatro.framework.lyric4.split;

public class CharInfo {
    private String text;
    private int index;
    private float  width;
    private int length;

    /**
     * A splitter may already have added padding to the width.
     */
    public CharInfo(String text, int index, float width, int length) {
        this.text = text;
        this.index = index;
        this.width = width;
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public float getWidth() {
        return width;
    }

}
