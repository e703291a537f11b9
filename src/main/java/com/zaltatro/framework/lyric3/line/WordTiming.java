/*
 * Keeps per-line timing and measured widths for one language block as arrays indexed by text line.
 * The constructor sets up a single line, and whatever re-wraps the block replaces the arrays
 * through the setters. Widths start as empty arrays rather than null, so reading them before
 * anything is measured gives length zero.
 */
package com.zaltatro.framework.lyric3.line;

/**
 * Times and widths of the text lines of one language block: when each line begins, each word's
 * begin (from its line's begin) and duration, each line's width and each word's width.
 */
public class WordTiming {
    /**
     * Row i of wordStarts and wordDurations belongs to line i, and entry j in that row to word j
     * of the line.
     */
    private long[] lineStarts;
    private long[][] wordStarts;
    private long[][] wordDurations;
    private float[] widths = new float[0];
    private float[][] charWidths = new float[0][];

    /**
     * The word arrays are stored as given, not copied, so later changes made by the caller show
     * through here.
     */
    public WordTiming(long lineStart, long[] wordStarts, long[] wordDurations) {
        this.lineStarts = new long[]{lineStart};
        this.wordStarts = new long[][]{wordStarts};
        this.wordDurations = new long[][]{wordDurations};
    }

    public long[] getLineStarts() {
        return lineStarts;
    }

    public void setLineStarts(long[] lineStarts) {
        this.lineStarts = lineStarts;
    }

    public long[][] getWordStarts() {
        return wordStarts;
    }

    public void setWordStarts(long[][] wordStarts) {
        this.wordStarts = wordStarts;
    }

    public long[][] getWordDurations() {
        return wordDurations;
    }

    public void setWordDurations(long[][] wordDurations) {
        this.wordDurations = wordDurations;
    }

    public float[] getWidths() {
        return widths;
    }

    public void setWidths(float[] widths) {
        this.widths = widths;
    }

    public float[][] getCharWidths() {
        return charWidths;
    }

    public void setCharWidths(float[][] charWidths) {
        this.charWidths = charWidths;
    }
}
