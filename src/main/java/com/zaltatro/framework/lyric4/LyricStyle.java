/*
 * Holds the settings used to draw lyrics (text and highlight colors, sizes, margins, stroke,
 * shadow, font and alignment) along with four position fields: current line, highlight index,
 * highlight percent and total count. Every field is private and is read through a getter. Most
 * have a plain setter, and the defaults sit in the field initializers.
 */
package com.zaltatro.framework.lyric4;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zaltatro.framework.lyric.loader.language.Language;

/**
 * Plain holder of lyric drawing settings; no setter checks its value except setAlphaScale.
 */
public class LyricStyle {
    /**
     * The margins start at 0 and are stored as given, including negative values.
     */
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    /**
     * Colors are packed ARGB ints from android.graphics.Color, so white and red are the starting
     * text and highlight colors.
     */
    private int textColor = Color.WHITE;
    private int highlightColor = Color.RED;
    /**
     * Default text size of 50 and line gap of 10; FixLineLyricView uses the line gap
     * for row heights and empty-item margins.
     */
    private int defaultTextSize = 50;
    private int lineGap = 10;
    /**
     * The shadow starts off, with radius 0 and shadowEnabled false; the two are set separately.
     */
    private int shadowRadius = 0;

    private int itemBackgroundColor = Color.BLACK;
    /**
     * The text scale starts at 1.0 and is stored without bounds, so 0 or a negative scale is kept
     * as given.
     */
    private float textScale = 1.0f;

    /**
     * Origin is also the language that release in the lyric view passes to its config.
     */
    private Language language = Language.Origin;

    /**
     * The alignment is an int code starting at 0, and it is stored without checking.
     */
    private int alignment = 0;
    /**
     * lineSpacing, accentColor, dimColor, backgroundColor and strokeOffset have getters but no
     * setters, so they keep these defaults.
     */
    private int lineSpacing = 50;
    private int accentColor = Color.BLACK;
    private int dimColor = 50;
    private int backgroundColor = Color.BLACK;
    /**
     * The stroke starts off; its color and width can be set, and its offset stays 0.0.
     */
    private boolean strokeEnabled = false;
    private int strokeColor = Color.BLACK;
    private float strokeOffset = 0.0f;
    private float strokeWidth = 1.0f;
    /**
     * -1 is the starting value of translationTextSize and transliterationTextSize.
     */
    private int translationTextSize = -1;
    private int transliterationTextSize = -1;
    /**
     * The second-line top padding starts at 10 and, like the line gap, is an int in the same
     * units.
     */
    private int secondLinePaddingTop = 10;
    private boolean italic = false;
    private boolean fakeBold = false;
    /**
     * The starting alpha scale of 1 already lies inside the range that setAlphaScale keeps.
     */
    private float alphaScale = 1f;
    /**
     * The font name starts empty and the typeface starts null; the two are separate fields, and
     * setting one leaves the other as it was.
     */
    private String fontName = "";
    private Typeface typeface;
    private boolean shadowEnabled = false;
    /**
     * normalColor, textSize and karaokeEnabled also have no setter, so they stay white, 50 and
     * false.
     */
    private int normalColor = Color.WHITE;
    private float textSize = 50;
    private boolean karaokeEnabled = false;
    /**
     * Where the song is, set by the lyric view on each sync: the line being sung (-1 before any),
     * the word of that line, how much of that word is sung in percent, and the line's word count.
     */
    private int currentLine = -1;
    /**
     * The highlight index, highlight percent and total count all start at 0.
     */
    private int highlightIndex;
    private int highlightPercent;
    private int totalCount;

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * This changes only defaultTextSize; the float textSize keeps its own value of 50.
     */
    public void setDefaultTextSize(int defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getDefaultTextSize() {
        return defaultTextSize;
    }

    public int getLineGap() {
        return lineGap;
    }

    public void setLineGap(int lineGap) {
        this.lineGap = lineGap;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public Language getLanguage() {
        return language;
    }

    /**
     * This only stores the value. The lyric view's own setLanguage override is the code that
     * updates its bilingual flag.
     */
    public void setLanguage(Language language) {
        this.language = language;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public float getTextScale() {
        return textScale;
    }

    /**
     * There is no range check, so a scale of 0 or below is stored as given.
     */
    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getDimColor() {
        return dimColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeOffset() {
        return strokeOffset;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getTranslationTextSize() {
        return translationTextSize;
    }

    /**
     * Any int is stored, including -1 again.
     */
    public void setTranslationTextSize(int translationTextSize) {
        this.translationTextSize = translationTextSize;
    }

    public int getTransliterationTextSize() {
        return transliterationTextSize;
    }

    public void setTransliterationTextSize(int transliterationTextSize) {
        this.transliterationTextSize = transliterationTextSize;
    }

    public int getSecondLinePaddingTop() {
        return secondLinePaddingTop;
    }

    public void setSecondLinePaddingTop(int secondLinePaddingTop) {
        this.secondLinePaddingTop = secondLinePaddingTop;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isFakeBold() {
        return fakeBold;
    }

    public void setFakeBold(boolean fakeBold) {
        this.fakeBold = fakeBold;
    }

    /**
     * The value is whatever setAlphaScale last stored, or 1 before any call.
     */
    public float getAlphaScale() {
        return alphaScale;
    }

    public void setAlphaScale(float alphaScale) {
        // The alpha scale is clamped into 0 to 1: a value of 1.5 is stored as 1 and -0.2 as 0.
        if (alphaScale > 1f) {
            alphaScale = 1f;
        }
        if (alphaScale < 0f) {
            alphaScale = 0f;
        }
        this.alphaScale = alphaScale;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isKaraokeEnabled() {
        return karaokeEnabled;
    }

    public int getCurrentLine() {
        return currentLine;
    }

    /**
     * There is no range check: -1 or a line past the end is stored as given, and FixLineLyricView
     * clamps the line it reads against its adapter count.
     */
    public void setCurrentLine(int currentLine) {
        this.currentLine = currentLine;
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    public int getHighlightPercent() {
        return highlightPercent;
    }

    /**
     * Stored as given, with no clamp to 0 to 100.
     */
    public void setHighlightPercent(int highlightPercent) {
        this.highlightPercent = highlightPercent;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Stored without comparing it to highlightIndex.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
