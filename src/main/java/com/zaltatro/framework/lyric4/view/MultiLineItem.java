/*
 * Placeholder-height item that wraps a text into centred lines. computeSize first takes
 * BlankItem's height. It then splits the text with LyricTextSplitter and wraps it with
 * WrapLineSplitter to the width inside the margins, scaled by the style's text scale. drawContent
 * relies on that result and stacks the lines downward from the content top.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltatro.framework.lyric4.LyricStyle;
import com.zaltatro.framework.lyric4.split.LineInfo;
import com.zaltatro.framework.lyric4.split.LineSplitter;
import com.zaltatro.framework.lyric4.split.WrapLineSplitter;
import com.zaltatro.framework.lyric4.util.DensityUtil;
import com.zaltatro.framework.lyric4.util.LyricTextSplitter;

public class MultiLineItem extends BlankItem {

    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private LyricStyle config;
    private int padding;

    protected LineSplitter splitter;
    protected LineInfo[] lines;

    public MultiLineItem(Context context, int y, String text, LyricStyle config) {
        super(context, y);
        this.text = text;
        this.config = config;
        textPaint.setTextSize(config.getDefaultTextSize());
        textPaint.setColor(this.config.getBackgroundColor());
        textPaint.setTypeface(config.getTypeface());

        splitter = new WrapLineSplitter();
        // Extra downward shift applied to every line in drawContent.
        padding = DensityUtil.dpToPx(this.getContext(), 20); // 20dp
    }

    @Override
    public void computeSize(int parentWidth, int parentHeight) {
        super.computeSize(parentWidth, parentHeight);

        String[] lrcArray = LyricTextSplitter.split(text);
        lines = splitter.splitLines(lrcArray, parentWidth - getMarginLeft() - getMarginRight(), textPaint, config.getTextScale());
    }

    @Override
    public void drawContent(Canvas canvas) {
        float totalHeight = 0;
        float baseLineY;
        float totalWidth;
        for (int i = 0; i < lines.length; i++) {
            totalHeight += lines[i].getHeight() / 2f;
            baseLineY = contentBounds.top + totalHeight + lines[i].getBaseline();

            totalHeight += lines[i].getHeight() / 2f + 2;

            // Half the spare width, which centres the line horizontally.
            totalWidth = (getContentBounds().right - getContentBounds().left - lines[i].getWidth()) / 2f;
            canvas.drawText(lines[i].getText(), getContentBounds().left + totalWidth, baseLineY + padding, textPaint);
            for (int j = 0; j < lines[i].getChars().length; j++) {
            }
        }
    }
}
