/*
 * Draws one lyric line unit by unit with a karaoke fill. The constructor swaps in a
 * SimpleLineSplitter with no padding, so the whole line stays on one row with one CharInfo per
 * text element. drawText reads the active line, the highlight index and the percent from
 * LyricStyle. setHighlight turns these into progressRatio, which scrolls lines wider than the
 * content. The current unit is enlarged by a triangle wave and filled from left to right by
 * clipping.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.SimpleLineSplitter;

public class KaraokeItem extends TranslationLyricItem {
    /**
     * Share of the line width already sung, computed in setHighlight.
     */
    private float progressRatio; // 逐字高亮进度

    public KaraokeItem(Context context, String[] text, LyricStyle config, int index) {
        super(context, text, config, index);
        this.lineIndex = index;
        SimpleLineSplitter simpleLineSplitter = new SimpleLineSplitter();
        simpleLineSplitter.setPadding(0); // 不需要填充
        this.splitter = simpleLineSplitter; // 做单行拆分
    }

    @Override
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        float width = 0; // 已绘制字的累计宽度
        float shift = 0; // 已应用的水平偏移
        if (currentLine.getWidth() > getContentBounds().right - getContentBounds().left) {
            if (getProgress() > 0.1) {
                // Overflow scroll: with content 300 wide, a line of 500 and progress 0.5, the
                // canvas moves by (300 - 500) * 0.5 = -100, truncated to an int.
                float offset = (int) ((getContentBounds().right - getContentBounds().left - currentLine.getWidth()) * getProgress());
                shift = offset;
                canvas.translate(offset, 0);
            }
        }

        // The active line index and the highlight index and percent are read from the style; the
        // item is highlighted only when the active index equals lineIndex.
        int currentIndex = getConfig().getCurrentLine();
        highlighted = currentIndex == lineIndex;

        if (highlighted) {
            setHighlight(getConfig().getHighlightIndex(), getConfig().getHighlightPercent());
            // 当前字的高亮进度
            float charProgress = highlightPercent * 1f / 100;

            float length; // 字的长度
            // This shift replaces the earlier one, by the overflow times the share of
            // the line width already sung.
            if (currentLine.getWidth() > getContentBounds().right - getContentBounds().left) {
                if (progressRatio > 0.1) {
                    // Subtracting shift cancels the first translate, so the net move is the
                    // overflow times progressRatio; for example, -200 * 0.4 = -80.
                    float offset = ((int) ((getContentBounds().right - getContentBounds().left - currentLine.getWidth()) * progressRatio));
                    canvas.translate(offset - shift, 0);
                }
            }

            for (int i = 0; i < currentLine.getChars().length; i++) {
                // Units before highlightIndex are fully sung and drawn in the highlight colour at
                // the default size. Each branch sets the text size itself because the current unit
                // leaves the paint enlarged.
                if (i < highlightIndex) {
                    if (config.isStrokeEnabled()) {
                        // The stroke copy is drawn first, shifted left and down by the stroke
                        // offset, so the fill lands on top of it.
                        canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
                    }
                    paint.setColor(getConfig().getHighlightColor());
                    paint.setTextSize(getConfig().getDefaultTextSize());
                    canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding(), y, paint);
                } else if (i == highlightIndex) {
                    paint.setTextSize(getConfig().getDefaultTextSize() * getScale(charProgress));
                    length = paint.measureText(currentLine.getChars()[i].getText());
                    // This is half the growth from scaling. Moving left by it keeps the enlarged
                    // unit centred on its normal slot; for example, 60 against 50 gives 5.
                    float offset = (length - currentLine.getChars()[i].getWidth()) / 2f; // scale后中心偏移出来的长度

                    RectF rect = new RectF();
                    rect.left = x + width - offset;
                    rect.right = rect.left + length;
                    rect.top = getContentBounds().top - offset;
                    rect.bottom = getContentBounds().bottom + offset;

                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float baseLineX1 = rect.left;
                    // Centres the glyph box vertically in rect: the middle of rect plus half the
                    // font height, minus bottom, gives the baseline.
                    float baseLineY1 = rect.top + (rect.bottom - rect.top) / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
                    if (config.isStrokeEnabled()) {
                        Paint stroke = getStrokePaint();
                        stroke.setTextSize(getConfig().getDefaultTextSize() * getScale(charProgress));
                        canvas.drawText(currentLine.getChars()[i].getText(), baseLineX1 - config.getStrokeOffset(), baseLineY1 + config.getStrokeOffset(), stroke);
                    }

                    // The unit is drawn whole in the normal colour, then drawn again in the
                    // highlight colour, clipped to the first charProgress of its width, which
                    // gives the left-to-right fill. save and restore keep the clip to this unit.
                    paint.setColor(getConfig().getTextColor());
                    canvas.drawText(currentLine.getChars()[i].getText(), baseLineX1, baseLineY1, paint);


                    canvas.save();
                    rect.right = rect.left + length * charProgress;
                    canvas.clipRect(rect);
                    paint.setColor(getConfig().getHighlightColor());
                    canvas.drawText(currentLine.getChars()[i].getText(), baseLineX1, baseLineY1, paint);

                    canvas.restore();
                } else if (i > highlightIndex) {
                    if (config.isStrokeEnabled()) {
                        canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
                    }
                    paint.setColor(getConfig().getTextColor());
                    paint.setTextSize(getConfig().getDefaultTextSize());
                    canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding(), y, paint);

                }
                // Advances by the splitter width, not the scaled width, so later units keep their
                // positions while one unit is enlarged.
                width += currentLine.getChars()[i].getWidth();
            }
        } else {
            paint.setColor(getConfig().getTextColor());
            paint.setTextSize(getConfig().getDefaultTextSize());
            for (int i = 0; i < currentLine.getChars().length; i++) {
                if (config.isStrokeEnabled()) {
                    canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding() - config.getStrokeOffset(), y + config.getStrokeOffset(), getStrokePaint());
                }

                canvas.drawText(currentLine.getChars()[i].getText(), x + width + currentLine.getPadding(), y, paint);
                width += currentLine.getChars()[i].getWidth();
            }
        }
    }

    private float getScale(float progress) {
        float b = wave(progress);
        // The scale peaks at 1.3 mid-unit: progress 0.25 gives wave 0.5 and scale 1.15, and 0.5
        // gives 1.3.
        return 1 + 0.3f * b;
    }

    private void setHighlight(int index, int percent) {
        highlightIndex = index;
        highlightPercent = percent;

        float sungWidth = 0;
        for (int i = 0; i <= index; i++) {
            if (i < currentLine.getChars().length) {
                if (i == index) {
                    sungWidth += currentLine.getChars()[i].getWidth() * percent / 100f;
                } else {
                    sungWidth += currentLine.getChars()[i].getWidth();
                }
            }
        }
        progressRatio = sungWidth / currentLine.getWidth();
    }

    // 返回值在0 -> 1范围内的三角波
    private float wave(float a) {
        if (a <= 0.5) {
            return a * 2;
        } else if (a > 0.5) {
            return (1 - a) * 2;
        } else if (a > 1) {
            return 1;
        } else if (a < 0) {
            return 0;
        }
        return a;
    }
}
