package com.zaltatro.shortvideo.media.utils;

/**
 * A series of count images named baseName + index + type ("star" 0..count-1 ".png"), played
 * cycleNum times (-1 for the whole video, -2 to hold the last image).
 */
public class Stickers {
    private String baseName;
    private String type;
    private int count;
    private int cycleNum;

    public String getBaseName() {
        return baseName;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getCycleNum() {
        return cycleNum;
    }
}
