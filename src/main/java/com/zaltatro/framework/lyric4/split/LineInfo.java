/*
 * Holds one visual line built by a LineSplitter: its joined text, the units on it, their summed
 * width, the font box height, the baseline offset and the per-unit padding.
 */
package com.zaltatro.framework.lyric4.split;

public class LineInfo {
    private String text;
    private CharInfo[] chars;
    private float width;
    private float height;
    /**
     * Offset from the vertical centre of the line box to the text baseline; the splitters set it
     * to -(bottom + top) / 2 of the font metrics.
     */
    private float baseline;
    private float padding;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CharInfo[] getChars() {
        return chars;
    }

    public void setChars(CharInfo[] chars) {
        this.chars = chars;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }
}
