/*
 * A plain holder with public fields; the times are not checked.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

/**
 * One lyric line: its words and its time (ms).
 */
public class DynamicLyricParamNode {
    public long startTime;
    public long endTime;
    public String[] row;
}
