/*
 * Lays text out in vertical columns. onMeasure walks the text by code point, stacking characters
 * top to bottom and starting a new column when the next one would pass the height limit. It stores
 * the column count, each column's width and where each column's last code point starts, then sizes
 * the view. onDraw reads that state to draw the columns from right to left, so a vertical measure
 * must run before it. Code points outside the listed CJK blocks are drawn rotated 90 degrees.
 */
package com.zaltatro.uilib.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

public class KGUIVerticalTextView extends KGUITextView {

    /**
     * When false, onMeasure keeps the superclass's dimensions and onDraw hands off to the
     * superclass.
     */
    private boolean verticalMode = true;

    /**
     * Columns found by the last vertical measure; zero, as for empty text, makes onDraw draw
     * nothing.
     */
    private int lineCount;

    /**
     * Per column, the char index where its last code point starts; onDraw checks it to decide when
     * to switch columns.
     */
    private int[] lineEnds;

    // width of each column
    private float[] lineHeights;

    public KGUIVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGUIVerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (verticalMode) {
            int widthModel = MeasureSpec.getMode(widthMeasureSpec);
            int heightModel = MeasureSpec.getMode(heightMeasureSpec);
            int wsize = MeasureSpec.getSize(widthMeasureSpec);
            int hsize = MeasureSpec.getSize(heightMeasureSpec);

            float measureWidth = getPaddingLeft() + getPaddingRight(),
                    measureHeight = getPaddingTop() + getPaddingBottom();

            char[] chars = getText().toString().toCharArray();
            Paint paint = getPaint();
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Bottom edge for stacking: an EXACTLY or AT_MOST height of 200 with bottom padding 10
            // gives 190, while UNSPECIFIED leaves it effectively unbounded.
            int heightLimit = ((heightModel == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : hsize) - getPaddingBottom();
            float y = getPaddingTop(), maxY = 0;

            int charLength = 1;
            lineCount = 0;
            // Sized one past the char count, since in the worst case each char fills its own
            // column.
            lineHeights = new float[chars.length + 1];
            lineEnds = new int[chars.length + 1];
            // characters run top to bottom; a new column starts when the height limit is passed
            for (int i = 0; i < chars.length; ) {
                int codePoint = Character.codePointAt(chars, i);
                charLength = Character.charCount(codePoint);
                boolean isCJKCode = isCjkCodePoint(codePoint);
                float charHeight, colWidth;

                // A rotated glyph's advance becomes its vertical extent and the font's
                // ascent-to-descent height becomes its width; upright glyphs take the opposite.
                boolean needRotation = !isCJKCode;

                if (needRotation) {
                    charHeight = paint.measureText(chars, i, charLength);
                    colWidth = fontMetricsInt.descent - fontMetricsInt.ascent;
                } else {
                    charHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
                    colWidth = paint.measureText(chars, i, charLength);
                }

                // The i > 0 check keeps the first character in the first column even if it alone
                // exceeds the limit.
                if (y + charHeight > heightLimit && i > 0) {
                    maxY = maxY < y ? y : maxY;
                    // Closes the column at the previous code point; the current character opens
                    // the next column, so y restarts just below it.
                    lineEnds[lineCount] = i - Character.charCount(Character.codePointBefore(chars, i));
                    y = getPaddingTop() + charHeight;
                    measureWidth += lineHeights[lineCount++];
                } else {
                    y += charHeight;
                    maxY = maxY < y ? y : maxY;
                }

                // A column is as wide as its widest character.
                lineHeights[lineCount] = lineHeights[lineCount] < colWidth ? colWidth : lineHeights[lineCount];
                i += charLength;

                // The last column never closes inside the loop, so its width and the tallest
                // column's bottom are added here.
                if (i >= chars.length) {
                    measureHeight = getPaddingBottom() + maxY;
                    measureWidth += lineHeights[lineCount];
                }
            }

            if (chars.length > 0) {
                lineCount++;
                lineEnds[lineCount - 1] = chars.length - charLength;
            }

            // Spacing goes only between columns: three columns give two gaps, and a 40-wide column
            // with multiplier 1.5 and extra 4 adds 40 × 0.5 + 4 = 24.
            if (lineCount > 1) {
                for (int i = 0; i < lineCount - 1; i++)
                    measureWidth += lineHeights[i] * (getLineSpacingMultiplier() - 1.0f) + getLineSpacingExtra();
            }

            if (heightModel == MeasureSpec.EXACTLY)
                measureHeight = hsize;
            else if (heightModel == MeasureSpec.AT_MOST)
                measureHeight = Math.min(measureHeight, hsize);

            if (widthModel == MeasureSpec.EXACTLY)
                measureWidth = wsize;
            else if (widthModel == MeasureSpec.AT_MOST)
                measureWidth = Math.min(measureWidth, wsize);

            setMeasuredDimension((int) measureWidth, (int) measureHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!verticalMode) {
            super.onDraw(canvas);
        } else {
            if (lineCount == 0) return;

            TextPaint paint = getPaint();
            // Glyphs are drawn straight onto the canvas, so the paint must carry the current color
            // and drawable state.
            paint.setColor(getCurrentTextColor());
            paint.drawableState = getDrawableState();
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            char[] chars = getText().toString().toCharArray();
            int charLen = 1;
            canvas.save();
            // columns are drawn from right to left
            float x = getWidth() - getPaddingRight() - lineHeights[0];
            float y = getPaddingTop();
            int column = 0;
            for (int i = 0; i < chars.length; ) {
                int codePoint = Character.codePointAt(chars, i);
                charLen = Character.charCount(codePoint);
                boolean isCJKCode = isCjkCodePoint(codePoint);
                boolean needRotation = !isCJKCode;
                // Each character gets its own save and restore, so one rotation never carries into
                // the next glyph.
                int before = canvas.save();
                if (needRotation) {
                    /* 旋转 90 度 */
                    canvas.rotate(90, x, y);
                }
                // Upright glyphs put the baseline one ascent below the top; rotated glyphs, in the
                // rotated frame, shift the baseline by half the gap between column width and font
                // height plus the descent, centering them across the column.
                float tmp = needRotation ? y - (lineHeights[column] - (fontMetricsInt.bottom - fontMetricsInt.top)) / 2 - fontMetricsInt.descent
                        : y - fontMetricsInt.ascent;
                canvas.drawText(chars, i, charLen, x, tmp, paint);
                canvas.restoreToCount(before);

                i += charLen;
                if (i < chars.length) {
                    // Stay in the column while the drawn character started before the column's
                    // recorded last index; the length check keeps column inside the arrays.
                    if (i - charLen + 1 <= lineEnds[column] || column + 1 >= lineHeights.length) {
                        if (needRotation)
                            y += paint.measureText(chars, i - charLen, charLen);
                        else
                            y += fontMetricsInt.descent - fontMetricsInt.ascent;
                    } else {
                        column = column + 1;
                        // Step left by the next column's width scaled by the spacing multiplier,
                        // plus the extra.
                        x -= lineHeights[column] * getLineSpacingMultiplier() + getLineSpacingExtra();
                        y = getPaddingTop();
                    }
                }

            }
            canvas.restore();
        }
    }


    /**
     * Code points in these blocks stand upright; anything else, including ideographs in blocks not
     * listed here, is rotated.
     */
    private static boolean isCjkCodePoint(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
            return true;
        }

        return false;
    }

    /**
     * requestLayout triggers a fresh measure, which rebuilds the column arrays before the next
     * vertical draw.
     */
    public void setVerticalMode(boolean vertical) {
        this.verticalMode = vertical;
        requestLayout();
    }
}
